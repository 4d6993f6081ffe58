package io.gallero.sdk.ui.view.base

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.ui.R

/**
 * A camera screen: it shows the camera-permission view (explanation, icon, a button that asks
 * for the permission) while the CAMERA permission is missing, and the running camera once it is
 * granted. Its cancel button ends the screen with no result.
 */
abstract class BaseCameraActivity : AppCompatActivity() {

    /** The screen's view, holding galleroCameraView and the camera-permission view. */
    protected abstract val cameraScreen: View

    protected val cameraView: GalleroCameraView
        get() = cameraScreen.findViewById(R.id.galleroCameraView)!!

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        cameraScreen.findViewById<Button>(R.id.enableCameraBtn).setOnClickListener {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
        cameraScreen.findViewById<View>(R.id.cancelBtn).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        showCameraOrPermissionView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        showCameraOrPermissionView()
    }

    private fun showCameraOrPermissionView() {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        cameraScreen.findViewById<View>(R.id.cameraPermissionView).visibility = if (granted) View.GONE else View.VISIBLE
        cameraView.visibility = if (granted) View.VISIBLE else View.INVISIBLE
        cameraView.isRunning = granted
    }

    private companion object {
        const val CAMERA_PERMISSION_REQUEST = 7
    }
}
