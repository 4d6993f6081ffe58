package io.gallero.sdk.barcode.entity

import java.io.Serializable

/**
 * One barcode read from a frame; image holds the barcode image as JPEG when one was asked for.
 */
class BarcodeItem(val format: BarcodeFormat, val text: String, val image: ByteArray? = null) : Serializable
