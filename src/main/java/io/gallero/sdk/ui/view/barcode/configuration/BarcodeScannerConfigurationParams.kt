package io.gallero.sdk.ui.view.barcode.configuration

/**
 * The entries of the barcode scanner's configuration map, each under its key, with the type of
 * value it takes.
 */
enum class BarcodeScannerConfigurationParams(val key: String) {
    /** ArrayList of BarcodeFormat */
    BARCODE_FORMATS_FILTER("barcodeFormatsFilter"),
    /** BarcodeImageGenerationType */
    BARCODE_IMAGE_GENERATION_TYPE("barcodeImageGenerationType"),
    /** Long */
    DELAY_AFTER_FOCUS_COMPLETE_MS("delayAfterFocusCompleteMs"),
    /** Boolean */
    FLASH_ENABLED("flashEnabled"),
    /** Boolean */
    SUCCESS_BEEP_ENABLED("successBeepEnabled"),
    /** CameraOrientationMode */
    ORIENTATION_LOCK_MODE("orientationLockMode"),
    /** Int colour */
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    /** Int colour */
    TOP_BAR_BUTTONS_COLOR("topBarButtonsColor"),
    /** Int colour */
    TOP_BAR_BUTTONS_INACTIVE_COLOR("topBarButtonsInactiveColor"),
    /** Int colour */
    CAMERA_OVERLAY_COLOR("cameraOverlayColor"),
    /** Int colour */
    FINDER_LINE_COLOR("finderLineColor"),
    /** Int colour */
    FINDER_TEXT_HINT_COLOR("finderTextHintColor"),
    /** FinderAspectRatio */
    FINDER_ASPECT_RATIO("finderAspectRatio"),
    /** Int pixels */
    FINDER_LINE_WIDTH("finderLineWidth"),
    /** String */
    CANCEL_BUTTON_TITLE("cancelButtonTitle"),
    /** String */
    FINDER_TEXT_HINT("finderTextHint"),
    /** String */
    ENABLE_CAMERA_EXPLANATION_TEXT("enableCameraExplanationText"),
    /** String */
    ENABLE_CAMERA_BUTTON_TITLE("enableCameraButtonTitle"),
    /** Boolean */
    USE_BUTTONS_ALL_CAPS("useButtonsAllCaps")
}
