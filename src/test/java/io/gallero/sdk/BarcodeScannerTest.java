/*
 * Checks the SDK's barcode detector built through its generated Dagger factory, and the
 * BarcodeScannerActivity configured from a key-to-value map. qrCode renders ZXing QR matrices into
 * bitmaps, which go either straight to the detector or to the screen's camera view as a frame.
 * configuration seeds the map with a one-format filter, and start launches the activity through
 * newIntent. Screen tests grant or withhold camera permission on the application before starting,
 * deliver a frame, then advance the main looper and check whether the activity finished, its
 * result intent and the tones played.
 */
package io.gallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.entity.BarcodeFormat;
import io.gallero.sdk.barcode.entity.BarcodeItem;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.di.GalleroSdkModule;
import io.gallero.sdk.di.GalleroSdkModule_GalleroBarcodeDetectorFactory;
import io.gallero.sdk.ui.barcode.R;
import io.gallero.sdk.ui.camera.FinderAspectRatio;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.view.barcode.BarcodeScannerActivity;
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType;
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams;
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The barcode detector through the Dagger factory, and the barcode scanner screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    /**
     * Encodes text into a 240 by 240 matrix and copies it pixel by pixel, set cells black and the
     * rest white, so the bitmap holds a plain QR image at that size.
     */
    static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    private static HashMap<String, Object> configuration(BarcodeFormat format) {
        HashMap<String, Object> configuration = new HashMap<>();
        // The filter is a mutable ArrayList holding the one format, and the map stays mutable so a
        // test can add or replace entries.
        configuration.put(BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER.getKey(), new ArrayList<>(Collections.singletonList(format)));
        return configuration;
    }

    private static BarcodeScannerActivity start(HashMap<String, Object> configuration) {
        Intent intent = BarcodeScannerActivity.newIntent(RuntimeEnvironment.getApplication(), configuration);
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup().get();
    }

    @Test
    public void factoryBuildsTheModulesDetectorWhichReadsOnlyTheChosenFormats() throws Exception {
        // The factory is given a fresh module and the manager constructors as providers; each
        // get() asks it for a detector.
        GalleroSdkModule_GalleroBarcodeDetectorFactory factory = GalleroSdkModule_GalleroBarcodeDetectorFactory.create(
                new GalleroSdkModule(), SapManager::new, BlobManager::new);
        List<BarcodeItem> read = factory.get().detectFromBitmap(qrCode("https://my.insurer.example/claim/42"), Collections.singletonList(BarcodeFormat.QR_CODE));
        assertEquals(1, read.size());
        assertEquals(BarcodeFormat.QR_CODE, read.get(0).getFormat());
        assertEquals("https://my.insurer.example/claim/42", read.get(0).getText());
        // A QR bitmap read with only EAN_13 allowed gives an empty list, not an error.
        assertTrue(factory.get().detectFromBitmap(qrCode("x"), Collections.singletonList(BarcodeFormat.EAN_13)).isEmpty());
    }

    @Test
    public void screenAppliesItsConfigurationAndReturnsTheCodeItRead() throws Exception {
        // Permission is granted before starting, so the permission view stays hidden and frames
        // reach the detector.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HashMap<String, Object> configuration = configuration(BarcodeFormat.QR_CODE);
        configuration.put(BarcodeScannerConfigurationParams.BARCODE_IMAGE_GENERATION_TYPE.getKey(), BarcodeImageGenerationType.FRAME_IMAGE);
        // The delay is given as a Long; wrongTypedValueFailsAtItsCast shows that an Integer in
        // this slot fails.
        configuration.put(BarcodeScannerConfigurationParams.DELAY_AFTER_FOCUS_COMPLETE_MS.getKey(), 250L);
        configuration.put(BarcodeScannerConfigurationParams.FLASH_ENABLED.getKey(), true);
        configuration.put(BarcodeScannerConfigurationParams.ORIENTATION_LOCK_MODE.getKey(), CameraOrientationMode.PORTRAIT);
        configuration.put(BarcodeScannerConfigurationParams.FINDER_LINE_WIDTH.getKey(), 9);
        configuration.put(BarcodeScannerConfigurationParams.FINDER_ASPECT_RATIO.getKey(), new FinderAspectRatio(2.0, 1.0));
        configuration.put(BarcodeScannerConfigurationParams.FINDER_TEXT_HINT.getKey(), "Hold the code in the frame");
        configuration.put(BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.getKey(), Color.YELLOW);
        configuration.put(BarcodeScannerConfigurationParams.USE_BUTTONS_ALL_CAPS.getKey(), true);
        BarcodeScannerActivity scanner = start(configuration);

        GalleroCameraView camera = scanner.findViewById(R.id.galleroCameraView);
        FinderOverlayView finder = scanner.findViewById(R.id.finder_overlay);
        TextView cancel = scanner.findViewById(R.id.cancelBtn);
        // Each map entry is read back from the view or activity it configures.
        assertEquals(250L, camera.getDelayAfterFocusCompleteMs());
        assertTrue(camera.getFlashEnabled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, scanner.getRequestedOrientation());
        assertEquals(9, finder.getStrokeWidth());
        // A finder aspect ratio of 2.0 by 1.0 is stored as ratio 2.0.
        assertEquals(2.0, finder.getRequiredAspectRatios().get(0).ratio(), 0.0);
        assertEquals("Hold the code in the frame", ((TextView) scanner.findViewById(R.id.finder_description)).getText().toString());
        assertEquals(Color.YELLOW, cancel.getCurrentTextColor());
        assertTrue(cancel.isAllCaps());
        assertEquals(View.GONE, scanner.findViewById(R.id.cameraPermissionView).getVisibility());

        camera.deliverFrame(qrCode("POLICY-2026-0042"));
        // After a read, the screen waits the configured 250 ms: at 249 ms it is still open, and
        // the last 1 ms makes it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249));
        assertFalse(scanner.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(scanner.isFinishing());
        // barcodesOf unpacks the items from the result intent; with FRAME_IMAGE configured, the
        // item carries an image.
        BarcodeItem read = BarcodeScannerActivity.barcodesOf(shadowOf(scanner).getResultIntent()).get(0);
        assertEquals("POLICY-2026-0042", read.getText());
        assertNotNull(read.getImage());
        // One tone is played for the read, with no beep entry in the map.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void codeOutsideTheFilterIsNotReadAndNoBeepWhenSwitchedOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HashMap<String, Object> configuration = configuration(BarcodeFormat.EAN_13);
        configuration.put(BarcodeScannerConfigurationParams.SUCCESS_BEEP_ENABLED.getKey(), false);
        BarcodeScannerActivity scanner = start(configuration);
        GalleroCameraView camera = scanner.findViewById(R.id.galleroCameraView);
        camera.deliverFrame(qrCode("POLICY-2026-0042"));
        shadowOf(Looper.getMainLooper()).idle();
        // A QR code with only EAN_13 allowed leaves the screen open.
        assertFalse(scanner.isFinishing());

        configuration.put(BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER.getKey(), new ArrayList<>(Collections.singletonList(BarcodeFormat.QR_CODE)));
        // The same map, with its filter replaced by QR_CODE, starts a second screen that does
        // read.
        scanner = start(configuration);
        ((GalleroCameraView) scanner.findViewById(R.id.galleroCameraView)).deliverFrame(qrCode("A"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        // With the beep switched off, no tone has been played in this test.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    @Test
    public void wrongTypedValueFailsAtItsCast() {
        HashMap<String, Object> configuration = configuration(BarcodeFormat.QR_CODE);
        // 500 is autoboxed to an Integer where the screen expects a Long, so starting fails with
        // ClassCastException.
        configuration.put(BarcodeScannerConfigurationParams.DELAY_AFTER_FOCUS_COMPLETE_MS.getKey(), 500);
        assertThrows(ClassCastException.class, () -> start(configuration));
    }

    @Test
    public void withoutCameraPermissionThePermissionViewAsksForIt() throws Exception {
        HashMap<String, Object> configuration = configuration(BarcodeFormat.QR_CODE);
        configuration.put(BarcodeScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.getKey(), "Allow");
        BarcodeScannerActivity scanner = start(configuration);
        // Without permission, the permission view is shown and a delivered frame leaves the screen
        // open.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.cameraPermissionView).getVisibility());
        GalleroCameraView camera = scanner.findViewById(R.id.galleroCameraView);
        camera.deliverFrame(qrCode("A"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing());

        TextView allow = scanner.findViewById(R.id.enableCameraBtn);
        assertEquals("Allow", allow.getText().toString());
        allow.performClick();
        // Clicking the button requests CAMERA; the test then grants it and replays the result by
        // hand, 0 being PackageManager.PERMISSION_GRANTED.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {0});
        // Once the result arrives, the permission view is gone and the camera view is visible.
        assertEquals(View.GONE, scanner.findViewById(R.id.cameraPermissionView).getVisibility());
        assertEquals(View.VISIBLE, camera.getVisibility());
    }
}
