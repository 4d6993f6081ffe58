package ch.obmelia.clientportal;

import android.content.Context;

import androidx.core.content.ContextCompat;

import io.gallero.sdk.camera.CameraPreviewMode;
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode;
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration;

/**
 * Builds the document scanner setup for the camera screen; it only has static members.
 */
public class GalleroConfiguration {

    /**
     * No instances; use create.
     */
    private GalleroConfiguration() {
    }

    /**
     * Gets the DocumentScannerConfiguration for the camera
     *
     * @param context current context
     * @return camera configuration
     */
    public static DocumentScannerConfiguration create(Context context) {
        // A new configuration is built on every call, so callers never share one instance.
        DocumentScannerConfiguration configuration = new DocumentScannerConfiguration();

        // init all settings
        setColors(configuration, context);
        // setHintTexts and setButtonTexts both set the cancel button title from the same string,
        // and setButtonTexts runs later, so its value is the one kept.
        setHintTexts(context, configuration);
        setButtonTexts(context, configuration);

        // explanation button title
        configuration.setEnableCameraButtonTitle(context.getString(R.string.gallero_enable_camera_button));
        //explanation text
        configuration.setEnableCameraExplanationText(context.getString(R.string.gallero_enable_camera_text));

        //Camera preview mode.
        configuration.setCameraPreviewMode(CameraPreviewMode.FIT_IN);

        // hide the auto snapping button
        configuration.setAutoSnappingButtonHidden(true);

        //Orientation of the camera view.
        configuration.setOrientationLockMode(CameraOrientationMode.PORTRAIT);

        //Should the camera ignore bad aspect ratios?
        configuration.setIgnoreBadAspectRatio(false);

        // defines how sensitive the autoShutter is
        configuration.setAutoSnappingSensitivity(0.70f);

        // hide the shutter button
        configuration.setShutterButtonHidden(true);

        // do not allow creation of multipage scans
        configuration.setMultiPageEnabled(false);

        // do not allow selection of pages
        configuration.setMultiPageButtonHidden(true);

        // The flash starts switched on when the scanner opens.
        configuration.setFlashEnabled(true);

        //Sets the size score threshold for accepting 4-corner polygon results. Low values mark as accepted even the most distorted polygons
        configuration.setAcceptedSizeScore(0.65d);

        // limit the size of the document image
        configuration.setDocumentImageSizeLimit(5000, 5000);

        //	Sets the screen orientation mode.
        configuration.setOrientationLockMode(CameraOrientationMode.PORTRAIT);

        // The orientation lock is set to PORTRAIT twice. The later call decides, so a change at
        // only the first call has no effect.
        return configuration;
    }

    // set the colors of gallero to mysympany style setup
    private static void setColors(DocumentScannerConfiguration configuration, Context context) {
        // OK and not-OK polygons get the same red, so the frame colour does not show whether
        // detection has passed. ContextCompat.getColor resolves colours on all API levels.
        configuration.setBottomBarBackgroundColor(ContextCompat.getColor(context, R.color.colorObmeliaRed));
        configuration.setBottomBarButtonsColor(ContextCompat.getColor(context, android.R.color.white));
        configuration.setCameraBackgroundColor(ContextCompat.getColor(context, R.color.colorObmeliaRed));
        configuration.setPolygonColorOK(ContextCompat.getColor(context, R.color.colorObmeliaRed));
        configuration.setPolygonColor(ContextCompat.getColor(context, R.color.colorObmeliaRed));
        configuration.setTopBarButtonsActiveColor(ContextCompat.getColor(context, android.R.color.white));
        configuration.setUserGuidanceBackgroundColor(ContextCompat.getColor(context, R.color.colorObmeliaRed));
        configuration.setUserGuidanceTextColor(ContextCompat.getColor(context, android.R.color.white));
    }

    //set all the hint texts of gallero
    private static void setHintTexts(Context context, DocumentScannerConfiguration configuration) {
        configuration.setTextHintOK(context.getString(R.string.gallero_hint_ok));
        configuration.setTextHintBadAspectRatio(context.getString(R.string.gallero_hint_badascpectratio));
        configuration.setTextHintBadAngles(context.getString(R.string.gallero_hint_badangles));
        configuration.setTextHintNothingDetected(context.getString(R.string.gallero_hint_nothingdetected));
        configuration.setTextHintTooDark(context.getString(R.string.gallero_hint_toodark));
        configuration.setTextHintTooSmall(context.getString(R.string.gallero_hint_toosmall));
        configuration.setCancelButtonTitle(context.getString(R.string.gallero_button_cancel));
    }

    //set all the button texts of gallero
    private static void setButtonTexts(Context context, DocumentScannerConfiguration configuration) {
        configuration.setCancelButtonTitle(context.getString(R.string.gallero_button_cancel));
        configuration.setFlashButtonTitle(context.getString(R.string.gallero_button_light));
    }
}
