package ch.obmelia.clientportal;

import android.content.Context;
import android.graphics.Bitmap;

import ch.obmelia.clientportal.logging.Logger;

import io.gallero.sdk.GalleroSDK;
import io.gallero.sdk.process.FilterOperation;
import io.gallero.sdk.process.ImageFilterType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Utility tools for adding and changing a gallero image
 *
 */
public class GalleroUtility {

    // simple name used for logging
    private static final String SIMPLE_NAME = GalleroUtility.class.getSimpleName();

    // tag for the exif of the gallero photo
    private static final String GALLERO_TAG_TEXT = "captured using GalleroSDK Android Filtered EH_GRAY";

    private GalleroUtility() {
    }

    /**
     * Used to apply grey filter with edge-highlight on the bitmap by gallero
     *
     * @param context current context
     * @param image bitmap of the image
     * @return converted bitmap
     */
    public static Bitmap applyFilters(Context context, Bitmap image) {
        // set algorithm for gallero program
        List<FilterOperation> imageFilters = new ArrayList<>();
        // Edge highlight runs before grayscale. GALLERO_TAG_TEXT names this combination, so keep
        // the two in step.
        imageFilters.add(new FilterOperation(ImageFilterType.EDGE_HIGHLIGHT));
        imageFilters.add(new FilterOperation(ImageFilterType.GRAYSCALE));

        // A new SDK instance is created from the given context on each call.
        GalleroSDK galleroSDK = new GalleroSDK(context);

        // apply filter on the image via a bitmap
        return galleroSDK.imageProcessor().processBitmap(image, imageFilters, true);
    }

    /**
     * Saves an image as jpeg file
     *
     * @param outputFileUri location of the file to write
     * @param filteredBitmap bitmap to save
     * @return the written file
     */
    public static File saveFileAsJpeg(URI outputFileUri, Bitmap filteredBitmap) {
        // The File is returned even when writing failed, so its existence does not prove the JPEG
        // is complete.
        File outputFile = new File(outputFileUri);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // Quality 85 on the 0–100 JPEG scale.
            filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();

        } catch (Exception e) {
            Logger.get().error(SIMPLE_NAME, "Could not save file as jpeg");
        }
        return outputFile;
    }

    /**
     * Tags the file with an EXIF user comment
     * @param outputFileUri where to save the tagged file
     */
    public static void tagFile(URI outputFileUri) {
        // The copy is the read source because opening the original for output empties it before
        // the EXIF rewrite reads anything.
        File file = new File(outputFileUri);
        // read from a temporary copy while the original file is rewritten
        File fileCopy = copyFileToTmp(file);

        // If the copy could not be made, the file is left untagged and only the log shows it.
        if (fileCopy == null) {
            return;
        }
        try {
            // read the metadata of the image
            ImageMetadata metadata = Imaging.getMetadata(fileCopy);
            TiffOutputSet outputSet;
            // Without metadata, an empty output set gets a new EXIF directory holding just the
            // comment.
            if (null == metadata) {
                outputSet = new TiffOutputSet();
            } else {
                // get outputSet of the image
                JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
                // If the file is not JPEG, the cast throws. If a JPEG has no EXIF, the next line
                // throws on null. Both are caught below, before the original is opened for
                // writing, so the file stays untagged but intact.
                TiffImageMetadata exif = jpegMetadata.getExif();
                outputSet = exif.getOutputSet();
            }
            // get outputDirectory of EXIF
            TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
            // add command "userComment" to the exif directory; the rewrite goes to memory first, so
            // the original is only overwritten once it has succeeded
            ByteArrayOutputStream taggedJpeg = new ByteArrayOutputStream();
            // Removing before adding keeps a single user comment and replaces any earlier one.
            exifDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
            exifDirectory.add(ExifTagConstants.EXIF_TAG_USER_COMMENT, GALLERO_TAG_TEXT);

            ExifRewriter exifRewriter = new ExifRewriter();
            // add exif command to the jpeg fileCopy and save the change in file
            exifRewriter.updateExifMetadataLossless(fileCopy, taggedJpeg, outputSet);

            try (FileOutputStream out = new FileOutputStream(file)) {
                taggedJpeg.writeTo(out);
            }
        } catch (Exception e) {
            Logger.get().error(SIMPLE_NAME, "Exif-Tag cannot be written");
        } finally{
            //End of modifying the fileCopy. Delete it
            fileCopy.delete();
        }

    }

    /**
     * Helper function to copy a file to a tmp-file
     *
     * @param file file to copy
     * @return fileCopy, a tmpfile
     */
    private static File copyFileToTmp(File file) {
        try (InputStream inStream = new FileInputStream(file)) {
            File fileCopy = File.createTempFile("prefix", "suffix");
            try (OutputStream outStream = new FileOutputStream(fileCopy.getAbsolutePath())) {

                byte[] buffer = new byte[1024];

                int length;

                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }

                outStream.flush();
            }
            return fileCopy;
        } catch (Exception e) {
            Logger.get().error(SIMPLE_NAME, "File cannot be copied: " + e.getMessage());
            // Null tells tagFile to skip tagging.
            return null;
        }
    }
}
