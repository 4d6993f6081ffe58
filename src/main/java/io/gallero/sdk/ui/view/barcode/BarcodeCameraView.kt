/*
 * Inflates the barcode scanner layout and holds two settings that the scanning side reads back:
 * which formats to look for and what image to attach to a result. The setters only store these
 * values, and imageGenerationType starts as NONE. barcodeImage turns a camera frame into that
 * image, using the finder overlay's position when a finder crop is asked for.
 */
package io.gallero.sdk.ui.view.barcode

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The barcode scanner's screen: camera, finder, hint, top bar and camera-permission view.
 */
class BarcodeCameraView(context: Context) : FrameLayout(context) {

    /** The formats read; all of them until a filter is set. */
    var formatsFilter: List<BarcodeFormat> = BarcodeFormat.values().toList()
        private set

    var imageGenerationType = BarcodeImageGenerationType.NONE
        private set

    init {
        inflate(context, R.layout.gallero_barcode_camera_view, this)
    }

    /**
     * This is looked up in the inflated layout on every access, and the !! throws if the layout
     * has no galleroCameraView.
     */
    val cameraView: GalleroCameraView get() = findViewById(R.id.galleroCameraView)!!

    fun setBarcodeFormatsFilter(formats: ArrayList<BarcodeFormat>) {
        formatsFilter = formats
    }

    fun setBarcodeImageGenerationType(type: BarcodeImageGenerationType) {
        imageGenerationType = type
    }

    /**
     * The cast needs the view to have been built with an Activity context, and the orientation is
     * requested on that activity.
     */
    fun setCameraOrientationMode(mode: CameraOrientationMode) {
        (context as Activity).requestedOrientation = mode.screenOrientation
    }

    fun showFlash(enabled: Boolean) {
        cameraView.flashEnabled = enabled
        findViewById<CheckableImageButton>(R.id.flash_icon).isChecked = enabled
    }

    /**
     * The image of a frame as the generation type asks: the part inside the finder (mapped from
     * the view onto the frame), the whole frame, or none.
     */
    fun barcodeImage(frame: Bitmap): Bitmap? = when (imageGenerationType) {
        BarcodeImageGenerationType.NONE -> null
        BarcodeImageGenerationType.FRAME_IMAGE -> frame
        BarcodeImageGenerationType.FINDER_IMAGE -> {
            val finder = findViewById<FinderOverlayView>(R.id.finder_overlay)
            // Before layout the finder has no size to scale by, so the whole frame is returned
            // instead.
            if (finder.width == 0 || finder.height == 0) {
                frame
            } else {
                val rect = finder.finderRect()
                // The coercions keep the crop inside the frame and at least one pixel wide and
                // high. On a 480-wide frame, a left edge mapped to -3 becomes 0 and a right edge
                // mapped to 500 becomes 480. A right edge at or before the left edge becomes left
                // + 1.
                val left = (rect.left / finder.width * frame.width).toInt().coerceIn(0, frame.width - 1)
                val top = (rect.top / finder.height * frame.height).toInt().coerceIn(0, frame.height - 1)
                val right = (rect.right / finder.width * frame.width).toInt().coerceIn(left + 1, frame.width)
                val bottom = (rect.bottom / finder.height * frame.height).toInt().coerceIn(top + 1, frame.height)
                Bitmap.createBitmap(frame, left, top, right - left, bottom - top)
            }
        }
    }
}
