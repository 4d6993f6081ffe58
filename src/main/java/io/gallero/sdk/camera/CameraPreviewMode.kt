package io.gallero.sdk.camera

enum class CameraPreviewMode {
    /** The whole frame is shown, with bars where the view's shape differs. */
    FIT_IN,
    /** The frame fills the view, its overflowing edges cut off. */
    FILL_IN
}
