/*
 * STAND-IN for the device camera (stubs/). There is no camera here: a run hands the view
 * pictures with deliverFrame, and each is shown and passed to the frame handlers as the camera
 * would pass a frame. It keeps the flash state, the preview mode and the focus delay.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class GalleroCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** How long a frame waits after focusing before it is delivered. */
    var delayAfterFocusCompleteMs = 0L

    var flashEnabled = false

    var previewMode = CameraPreviewMode.FILL_IN
        set(value) { field = value; invalidate() }

    /** Set by the screen once the camera permission is granted; frames come only while it runs. */
    var isRunning = false

    private val frameHandlers = mutableListOf<(Bitmap) -> Unit>()
    private val handler = Handler(Looper.getMainLooper())
    private var preview: Bitmap? = null

    fun addFrameHandler(frameHandler: (Bitmap) -> Unit) {
        frameHandlers += frameHandler
    }

    /** Hands the camera a picture; after the focus delay it is shown and passed on as a frame. */
    fun deliverFrame(picture: Bitmap) {
        if (!isRunning) return
        handler.postDelayed({
            preview = picture
            invalidate()
            frameHandlers.forEach { it(picture) }
        }, delayAfterFocusCompleteMs)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val picture = preview ?: return
        val scaleX = width.toFloat() / picture.width
        val scaleY = height.toFloat() / picture.height
        val scale = if (previewMode == CameraPreviewMode.FIT_IN) minOf(scaleX, scaleY) else maxOf(scaleX, scaleY)
        val shownWidth = picture.width * scale
        val shownHeight = picture.height * scale
        val left = (width - shownWidth) / 2
        val top = (height - shownHeight) / 2
        canvas.drawBitmap(picture, null, RectF(left, top, left + shownWidth, top + shownHeight), null)
    }
}
