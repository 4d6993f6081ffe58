package io.gallero.sdk.ui.view.barcode

import android.graphics.Bitmap
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import java.io.ByteArrayOutputStream

/**
 * Reads the camera's frames with the detector, in the formats of the view's filter, and hands
 * what it read to onBarcodesRead.
 */
class BarcodeCameraPresenter(
    private val view: BarcodeCameraView,
    private val detector: GalleroBarcodeDetector,
    private val onBarcodesRead: (List<BarcodeItem>) -> Unit
) {

    private var imageGenerationType = BarcodeImageGenerationType.NONE
    private var flashEnabled = false

    init {
        view.cameraView.addFrameHandler(::onFrame)
    }

    fun setFlashEnabled(enabled: Boolean) {
        flashEnabled = enabled
        view.showFlash(enabled)
    }

    fun toggleFlash() = setFlashEnabled(!flashEnabled)

    fun setBarcodeImageGenerationType(type: BarcodeImageGenerationType) {
        imageGenerationType = type
    }

    private fun onFrame(frame: Bitmap) {
        val barcodes = detector.detectFromBitmap(frame, view.formatsFilter)
        if (barcodes.isEmpty()) return
        val image = if (imageGenerationType == BarcodeImageGenerationType.NONE) null else view.barcodeImage(frame)?.let {
            ByteArrayOutputStream().apply { it.compress(Bitmap.CompressFormat.JPEG, 90, this) }.toByteArray()
        }
        onBarcodesRead(barcodes.map { BarcodeItem(it.format, it.text, image) })
    }
}
