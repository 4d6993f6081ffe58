/*
 * Checks the SDK's image filters and page file storage under Robolectric, using synthetic bitmaps
 * whose left and right halves differ so that a sharpening filter's output at the boundary can be
 * worked out by hand. The filter test pushes the same input through filter lists in both orders
 * and checks that the third argument of processBitmap decides whether the input bitmap is
 * recycled. The storage test takes one page store through adding, listing, previews, replacing,
 * filtered previews and removal in sequence, so each step relies on the files left by the steps
 * before it.
 */
package io.gallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.FilterOperation;
import io.gallero.sdk.process.ImageFilterType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Image filters and page storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesAndPagesTest {

    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own SDK on
     * the Robolectric application.
     */
    private final GalleroSDK sdk = new GalleroSDK(RuntimeEnvironment.getApplication());

    /** Left half one colour, right half another. */
    private static Bitmap twoHalves(int left, int right, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // With an even width the split is exact: for width 6, columns 0 to 2 take the left
                // colour and 3 to 5 the right.
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        return bitmap;
    }

    @Test
    public void filtersApplyInOrderAndReleaseTheInput() {
        Bitmap image = twoHalves(Color.rgb(100, 100, 100), Color.rgb(150, 150, 150), 6, 3);
        // Passing true is expected to recycle the input, which the next line checks.
        Bitmap sharpened = sdk.imageProcessor().processBitmap(image, Collections.singletonList(new FilterOperation(ImageFilterType.EDGE_HIGHLIGHT)), true);
        assertTrue(image.isRecycled());
        // 5 * 100 - 100 - 150 - 100 - 100 at the dark side of the edge, the mirror on the light side
        assertEquals(Color.rgb(50, 50, 50), sharpened.getPixel(2, 1));
        assertEquals(Color.rgb(200, 200, 200), sharpened.getPixel(3, 1));
        // Far from the boundary the sum gives back the input: 5 * 100 minus four neighbours of 100
        // is 100.
        assertEquals(Color.rgb(100, 100, 100), sharpened.getPixel(0, 1));

        // edge first clips the red at 255 before greying; grey first sharpens the grey 59
        Bitmap colour = twoHalves(Color.rgb(200, 0, 0), Color.rgb(0, 0, 0), 6, 3);
        FilterOperation edge = new FilterOperation(ImageFilterType.EDGE_HIGHLIGHT);
        FilterOperation grey = new FilterOperation(ImageFilterType.GRAYSCALE);
        // At (2, 1) the red gives 5 * 200 - 200 - 0 - 200 - 200 = 400, clipped to 255, and greying
        // that yields 76.
        int edgeThenGrey = sdk.imageProcessor().processBitmap(colour, Arrays.asList(edge, grey), false).getPixel(2, 1);
        // Greying first turns red 200 into 59, then 5 * 59 - 59 - 0 - 59 - 59 = 118.
        int greyThenEdge = sdk.imageProcessor().processBitmap(colour, Arrays.asList(grey, edge), false).getPixel(2, 1);
        // With false the input stays usable, which is why the same bitmap can be filtered a second
        // time.
        assertFalse(colour.isRecycled());
        assertEquals(Color.rgb(76, 76, 76), edgeThenGrey);
        assertEquals(Color.rgb(118, 118, 118), greyThenEdge);
    }

    @Test
    public void pagesAreStoredListedReplacedAndRemoved() throws Exception {
        PageFileStorage storage = sdk.pageFileStorage();
        String first = storage.add(twoHalves(Color.WHITE, Color.BLACK, 400, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        twoHalves(Color.BLUE, Color.RED, 40, 20).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Pages can be added from raw JPEG bytes as well as from a bitmap; this one is 40 pixels
        // wide.
        String second = storage.add(jpeg.toByteArray());
        assertEquals(2, storage.getStoredPages().size());
        for (PageFileStorage.PageFileType type : PageFileStorage.PageFileType.values()) {
            assertTrue(new File(storage.getImageURI(first, type).getPath()).exists());
            Bitmap preview = BitmapFactory.decodeFile(storage.getPreviewImageURI(first, type).getPath());
            // Each preview is expected to be 300 wide whatever the source size, so the 400-wide
            // page is scaled down.
            assertEquals(300, preview.getWidth());
        }

        storage.setImageForId(jpeg.toByteArray(), first, PageFileStorage.PageFileType.DOCUMENT);
        assertEquals(40, BitmapFactory.decodeFile(storage.getImageURI(first, PageFileStorage.PageFileType.DOCUMENT).getPath()).getWidth());
        // Replacing the DOCUMENT image must leave the ORIGINAL of the same page untouched.
        assertEquals(400, BitmapFactory.decodeFile(storage.getImageURI(first, PageFileStorage.PageFileType.ORIGINAL).getPath()).getWidth());

        storage.generateAndSetFilteredPreviewForId(twoHalves(Color.GRAY, Color.BLACK, 600, 60), first, ImageFilterType.GRAYSCALE);
        File filtered = new File(storage.getFilteredPreviewImageURI(first, ImageFilterType.GRAYSCALE).getPath());
        // A filtered preview built from a 600-wide bitmap comes out at the same 300 width as the
        // plain previews.
        assertEquals(300, BitmapFactory.decodeFile(filtered.getPath()).getWidth());
        storage.removeFilteredPreviewImages(first);
        assertFalse(filtered.exists());

        String third = storage.add(jpeg.toByteArray());
        // Before this, three pages exist; after it, first and third remain, and the next call
        // keeps only third.
        assertTrue(storage.remove(second));
        storage.removeAllExcept(Collections.singletonList(third));
        assertEquals(Collections.singletonList(third), storage.getStoredPages());
        assertTrue(storage.removeAll());
        assertTrue(storage.getStoredPages().isEmpty());
        // Storage must still accept and write pages after removeAll.
        assertTrue(new File(storage.getImageURI(storage.add(jpeg.toByteArray()), PageFileStorage.PageFileType.ORIGINAL).getPath()).exists());
    }
}
