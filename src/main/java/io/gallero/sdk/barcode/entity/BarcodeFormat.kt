package io.gallero.sdk.barcode.entity

/**
 * The barcode symbologies the detector reads, each with the decoder's own name for it.
 */
enum class BarcodeFormat(internal val decoderFormat: com.google.zxing.BarcodeFormat) {
    AZTEC(com.google.zxing.BarcodeFormat.AZTEC),
    CODABAR(com.google.zxing.BarcodeFormat.CODABAR),
    CODE_39(com.google.zxing.BarcodeFormat.CODE_39),
    CODE_93(com.google.zxing.BarcodeFormat.CODE_93),
    CODE_128(com.google.zxing.BarcodeFormat.CODE_128),
    DATA_MATRIX(com.google.zxing.BarcodeFormat.DATA_MATRIX),
    EAN_8(com.google.zxing.BarcodeFormat.EAN_8),
    EAN_13(com.google.zxing.BarcodeFormat.EAN_13),
    ITF(com.google.zxing.BarcodeFormat.ITF),
    PDF_417(com.google.zxing.BarcodeFormat.PDF_417),
    QR_CODE(com.google.zxing.BarcodeFormat.QR_CODE),
    UPC_A(com.google.zxing.BarcodeFormat.UPC_A),
    UPC_E(com.google.zxing.BarcodeFormat.UPC_E);

    companion object {
        internal fun of(decoderFormat: com.google.zxing.BarcodeFormat) = values().firstOrNull { it.decoderFormat == decoderFormat }
    }
}
