/*
 * Inflates the ID card camera layout and applies orientation and flash settings to it. The camera
 * view and flash icon are looked up on each call.
 */
package io.gallero.sdk.ui.view.idcard

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The ID card scanner's camera part: camera, card-shaped finder, top bar and camera-permission
 * view.
 */
class IdCardCameraView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.gallero_idcard_camera_view, this)
    }

    /**
     * The cast needs an Activity context, and the orientation is requested on that activity.
     */
    fun setCameraOrientationMode(mode: CameraOrientationMode) {
        (context as Activity).requestedOrientation = mode.screenOrientation
    }

    fun showFlash(enabled: Boolean) {
        findViewById<GalleroCameraView>(R.id.galleroCameraView).flashEnabled = enabled
        findViewById<CheckableImageButton>(R.id.flash_icon).isChecked = enabled
    }
}
