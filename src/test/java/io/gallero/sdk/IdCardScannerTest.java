/*
 * Starts IdCardScannerActivity from a configuration map through newIntent and checks that entries
 * reach the camera view, finder overlay, submit button, details sheet and field list. It also
 * checks that an empty map leaves the SDK's colour resources in place. setup() runs before each
 * check, so the views are built and configured when looked up.
 */
package io.gallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.idcardscanner.IdScanResult;
import io.gallero.sdk.ui.camera.AdaptiveFinderOverlayView;
import io.gallero.sdk.ui.idcard.R;
import io.gallero.sdk.ui.view.idcard.IdCardScannerActivity;
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfigurationParams;
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ID card scanner screen configured from a map.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardScannerTest {

    private static IdCardScannerActivity start(HashMap<String, Object> configuration) {
        Intent intent = IdCardScannerActivity.newIntent(RuntimeEnvironment.getApplication(), configuration);
        return Robolectric.buildActivity(IdCardScannerActivity.class, intent).setup().get();
    }

    private static IdCardFieldListView fieldList(IdCardScannerActivity scanner) {
        // The sheet's direct parent is cast to IdCardFieldListView, so the cast fails if the
        // layout nests the sheet at another depth.
        return (IdCardFieldListView) scanner.findViewById(R.id.id_card_sheet).getParent();
    }

    @Test
    public void mapEntriesReachCameraViewAndFieldList() {
        HashMap<String, Object> configuration = new HashMap<>();
        configuration.put(IdCardScannerConfigurationParams.FLASH_ENABLED.getKey(), true);
        configuration.put(IdCardScannerConfigurationParams.FINDER_LINE_COLOR.getKey(), Color.GREEN);
        configuration.put(IdCardScannerConfigurationParams.SUBMIT_BUTTON_TITLE.getKey(), "Send");
        configuration.put(IdCardScannerConfigurationParams.DETAILS_BACKGROUND_COLOR.getKey(), Color.DKGRAY);
        configuration.put(IdCardScannerConfigurationParams.DETAILS_ACTION_COLOR.getKey(), Color.rgb(33, 150, 243));
        configuration.put(IdCardScannerConfigurationParams.NO_DATA_TITLE.getKey(), "Nothing read yet");
        configuration.put(IdCardScannerConfigurationParams.FIELD_SURNAME_TITLE.getKey(), "Family name");
        // false here keeps the submit title in its given case.
        configuration.put(IdCardScannerConfigurationParams.USE_BUTTONS_ALL_CAPS.getKey(), false);
        IdCardScannerActivity scanner = start(configuration);

        assertTrue(((GalleroCameraView) scanner.findViewById(R.id.galleroCameraView)).getFlashEnabled());
        assertEquals(Color.GREEN, ((AdaptiveFinderOverlayView) scanner.findViewById(R.id.finder_overlay)).getStrokeColor());
        Button submit = scanner.findViewById(R.id.id_card_submit_button);
        assertEquals("Send", submit.getText().toString());
        assertFalse(submit.isAllCaps());
        // Nothing has been scanned yet, and submit starts disabled.
        assertFalse(submit.isEnabled());
        // the disabled submit button shows the action colour at alpha 100
        assertEquals(Color.argb(100, 33, 150, 243), submit.getCurrentTextColor());
        assertEquals(Color.DKGRAY, ((ColorDrawable) scanner.findViewById(R.id.id_card_sheet).getBackground()).getColor());
        IdCardFieldListView list = fieldList(scanner);
        // The surname title lands in the list configuration's translation map under the Surname
        // field type.
        assertEquals("Family name", list.getConfiguration().getCustomTranslationMap().get(IdScanResult.Field.Type.Surname));
        // With no fields read, the first child of the fields container shows the no-data title.
        assertEquals("Nothing read yet", ((TextView) ((android.view.ViewGroup) scanner.findViewById(R.id.id_card_fields)).getChildAt(0)).getText().toString());
    }

    @Test
    public void emptyMapUsesTheThemesDetailsColours() {
        // With an empty map, the sheet background, submit text and cancel text take their colours
        // from the SDK's colour resources.
        IdCardScannerActivity scanner = start(new HashMap<>());
        assertEquals(ContextCompat.getColor(scanner, io.gallero.sdk.ui.R.color.gallero_details_background),
                ((ColorDrawable) scanner.findViewById(R.id.id_card_sheet).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(scanner, io.gallero.sdk.ui.R.color.gallero_details_accent),
                ((Button) scanner.findViewById(R.id.id_card_submit_button)).getTextColors().getDefaultColor());
        assertEquals(ContextCompat.getColor(scanner, io.gallero.sdk.ui.R.color.gallero_sdk_colorAccent),
                ((TextView) scanner.findViewById(R.id.cancelBtn)).getCurrentTextColor());
    }
}
