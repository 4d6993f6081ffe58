package io.gallero.sdk.ui.view.camera.configuration

import android.graphics.Color
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.io.Serializable

/**
 * Everything the document scanner screen can be set up with; it travels to the screen with its
 * start intent.
 */
class DocumentScannerConfiguration : Serializable {
    var bottomBarBackgroundColor = Color.BLACK
    var bottomBarButtonsColor = Color.WHITE
    var cameraBackgroundColor = Color.BLACK
    /** The polygon's colour while the detection is not OK. */
    var polygonColor = Color.RED
    var polygonColorOK = Color.GREEN
    var topBarButtonsActiveColor = Color.WHITE
    var userGuidanceBackgroundColor = Color.argb(128, 0, 0, 0)
    var userGuidanceTextColor = Color.WHITE

    var textHintOK = "Don't move"
    var textHintBadAspectRatio = "Wrong aspect ratio"
    var textHintBadAngles = "Bad angles"
    var textHintNothingDetected = "No document"
    var textHintTooDark = "Too dark"
    var textHintTooSmall = "Move closer"

    var cancelButtonTitle = "Cancel"
    var flashButtonTitle = "Flash"
    var enableCameraButtonTitle = "Enable camera"
    var enableCameraExplanationText = "The camera is needed to scan documents."

    var cameraPreviewMode = CameraPreviewMode.FILL_IN
    var orientationLockMode = CameraOrientationMode.NONE
    var flashEnabled = false
    var shutterButtonHidden = false
    var autoSnappingButtonHidden = false
    var multiPageButtonHidden = false
    /** With multiple pages the screen goes on snapping until the multi-page button ends it. */
    var multiPageEnabled = false

    /** From 0 to 1: the higher, the fewer steady frames it waits before it snaps by itself. */
    var autoSnappingSensitivity = 0.66f
    /** From 0 to 1: the least share of its bounding box a found sheet must fill. */
    var acceptedSizeScore = 0.75
    var ignoreBadAspectRatio = false

    var documentImageMaxWidth = 0
        private set
    var documentImageMaxHeight = 0
        private set

    /** The document image is scaled down to fit within these; 0 is no limit. */
    fun setDocumentImageSizeLimit(width: Int, height: Int) {
        documentImageMaxWidth = width
        documentImageMaxHeight = height
    }
}
