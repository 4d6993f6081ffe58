package io.gallero.sdk.ui.view.barcode.configuration

/**
 * Which image comes with each barcode read.
 */
enum class BarcodeImageGenerationType {
    /** No image. */
    NONE,
    /** The part of the frame inside the finder. */
    FINDER_IMAGE,
    /** The whole frame. */
    FRAME_IMAGE
}
