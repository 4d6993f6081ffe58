package io.gallero.sdk.barcode

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.blob.BlobManager

/**
 * Reads the barcodes of the given formats in a camera frame.
 */
class GalleroBarcodeDetector(
    private val sapManager: SapManager,
    private val blobManager: BlobManager
) {

    fun detectFromBitmap(frame: Bitmap, formats: List<BarcodeFormat>): List<BarcodeItem> {
        if (formats.isEmpty()) {
            return emptyList()
        }
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to formats.map { it.decoderFormat },
            DecodeHintType.TRY_HARDER to true
        )
        return try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(image, hints).mapNotNull { result ->
                BarcodeFormat.of(result.barcodeFormat)?.let { BarcodeItem(it, result.text) }
            }
        } catch (e: NotFoundException) {
            emptyList()
        }
    }
}
