/*
 * Robolectric tests that drive MainActivity's web view file chooser into the document scanner.
 * Setup opens the chooser and captures the scanner intent MainActivity started. Each test builds
 * DocumentScannerActivity from that intent, feeds it synthetic frames and, where needed, passes
 * the scanner's result back to MainActivity. handedBack then shows what the page received: a file,
 * or null after cancelling.
 */
package ch.obmelia.clientportal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import io.gallero.sdk.camera.CameraPreviewMode;
import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity;
import io.gallero.sdk.ui.view.camera.PolygonView;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A file input on the portal is answered with a scanned, filtered and tagged page.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentUploadTest {

    private MainActivity activity;
    /**
     * A one-slot holder so the callback lambda can store the files. It starts as an empty array,
     * so a later null proves the callback ran with null.
     */
    private Uri[][] handedBack;
    private Intent scannerIntent;

    @Before
    public void openFileChooser() {
        // Granting CAMERA up front makes BaseCameraActivity show the camera instead of the
        // permission view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        handedBack = new Uri[1][];
        handedBack[0] = new Uri[0];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files -> handedBack[0] = files, null);
        // The file chooser is expected to start the scanner for a result, and its intent carries
        // the configuration every test uses.
        scannerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** A light sheet (ratio 1.44) on a dark table, or a dark picture with light false. */
    static Bitmap picture(boolean light) {
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(light ? Color.rgb(60, 50, 40) : Color.rgb(10, 10, 10));
        // The sheet covers x 60 to 239 and y 60 to 319, a block of 180 by 260.
        for (int y = 60; y < 320; y++) {
            for (int x = 60; x < 240; x++) {
                picture.setPixel(x, y, light ? Color.rgb(240, 230, 200) : Color.rgb(30, 30, 30));
            }
        }
        return picture;
    }

    private DocumentScannerActivity scanner() {
        return Robolectric.buildActivity(DocumentScannerActivity.class, scannerIntent).setup().get();
    }

    private static void frame(DocumentScannerActivity scanner, Bitmap picture) {
        ((GalleroCameraView) scanner.findViewById(io.gallero.sdk.ui.R.id.galleroCameraView)).deliverFrame(picture);
        // Idling the main looper lets the frame's handling finish before the test checks the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedSheetIsHandedToThePageFilteredAndTagged() throws Exception {
        DocumentScannerActivity scanner = scanner();
        GalleroCameraView camera = scanner.findViewById(io.gallero.sdk.ui.R.id.galleroCameraView);
        // These checks pin down the configuration MainActivity passes: fit-in preview, flash on
        // and no shutter button.
        assertEquals(CameraPreviewMode.FIT_IN, camera.getPreviewMode());
        assertTrue(camera.getFlashEnabled());
        assertEquals(View.GONE, scanner.findViewById(io.gallero.sdk.ui.R.id.shutterBtn).getVisibility());
        // Three OK frames are expected to reach the auto-snap count. The hint still shows the OK
        // text because onFrame sets the hint before snapping, and finishing after one snap means
        // multi-page is off.
        for (int i = 0; i < 3; i++) {
            frame(scanner, picture(true));
        }
        assertEquals(activity.getString(R.string.gallero_hint_ok), ((TextView) scanner.findViewById(io.gallero.sdk.ui.R.id.userGuidanceHint)).getText().toString());
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals(1, handedBack[0].length);
        File jpeg = new File(handedBack[0][0].getPath());
        Bitmap uploaded = BitmapFactory.decodeFile(jpeg.getPath());
        // 180 is the sheet's width in the test picture, so the upload is the cropped document.
        assertEquals(180, uploaded.getWidth());
        // (90, 130) is the middle of a 180 by 260 crop. Equal red, green and blue there show that
        // the cream sheet was turned grey.
        int pixel = uploaded.getPixel(90, 130);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        JpegImageMetadata metadata = (JpegImageMetadata) Imaging.getMetadata(jpeg);
        assertEquals("captured using GalleroSDK Android Filtered EH_GRAY",
                metadata.findExifValue(ExifTagConstants.EXIF_TAG_USER_COMMENT).getValue().toString().trim());
    }

    @Test
    public void failedTaggingKeepsTheFile() throws Exception {
        File jpeg = new File(activity.getCacheDir(), "empty.jpg");
        byte[] startAndEndOnly = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        Files.write(jpeg.toPath(), startAndEndOnly);
        // Tagging a file that holds only these four bytes must return without throwing and leave
        // the bytes untouched.
        GalleroUtility.tagFile(jpeg.toURI());
        assertArrayEquals(startAndEndOnly, Files.readAllBytes(jpeg.toPath()));
    }

    @Test
    public void darkPictureGivesTooDarkAndCancelHandsBackNothing() {
        DocumentScannerActivity scanner = scanner();
        // One dark frame gives TOO_DARK, which is not OK, so nothing is snapped and the scanner
        // keeps running.
        frame(scanner, picture(false));
        assertEquals(activity.getString(R.string.gallero_hint_toodark), ((TextView) scanner.findViewById(io.gallero.sdk.ui.R.id.userGuidanceHint)).getText().toString());
        assertFalse(scanner.isFinishing());

        // The cancel button, wired by BaseCameraActivity, returns RESULT_CANCELED with no intent.
        // MainActivity is expected to answer the chooser with null.
        scanner.findViewById(io.gallero.sdk.ui.R.id.cancelBtn).performClick();
        shadowOf(activity).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertNull(handedBack[0]);
    }

    @Test
    public void detectionStatesPickHintAndPolygonColour() {
        DocumentScannerActivity scanner = scanner();
        PolygonView polygon = scanner.findViewById(io.gallero.sdk.ui.R.id.polygonView);
        TextView hint = scanner.findViewById(io.gallero.sdk.ui.R.id.userGuidanceHint);
        Bitmap uniform = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        uniform.eraseColor(Color.GRAY);
        frame(scanner, uniform);
        assertEquals(activity.getString(R.string.gallero_hint_nothingdetected), hint.getText().toString());

        Bitmap small = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.rgb(60, 50, 40));
        Bitmap square = small.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap trapezoid = small.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                // small is a 60 by 80 white block and square is 240 by 240. trapezoid widens from
                // 39 pixels at y 80 to 237 at y 319, as its half-width grows by 100 * (y - 80) /
                // 240 in integer steps.
                if (x >= 120 && x < 180 && y >= 160 && y < 240) small.setPixel(x, y, Color.WHITE);
                if (x >= 30 && x < 270 && y >= 80 && y < 320) square.setPixel(x, y, Color.WHITE);
                if (y >= 80 && y < 320 && Math.abs(x - 150) < 20 + 100 * (y - 80) / 240) trapezoid.setPixel(x, y, Color.WHITE);
            }
        }
        frame(scanner, small);
        assertEquals(activity.getString(R.string.gallero_hint_toosmall), hint.getText().toString());
        frame(scanner, square);
        assertEquals(activity.getString(R.string.gallero_hint_badascpectratio), hint.getText().toString());
        frame(scanner, trapezoid);
        assertEquals(activity.getString(R.string.gallero_hint_badangles), hint.getText().toString());
        // Even with bad angles, the detector reports a four-corner polygon, and PolygonView keeps
        // it.
        assertEquals(4, polygon.getPolygon().size());
        // None of these frames was OK, so the auto-snap count never built up.
        assertFalse(scanner.isFinishing());
    }
}
