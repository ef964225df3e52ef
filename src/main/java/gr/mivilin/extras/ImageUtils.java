/*
 * Reads a photo's EXIF orientation tag and reduces it to a count of quarter turns, returned as a
 * String.
 */
package gr.mivilin.extras;

import android.media.ExifInterface;

/**
 * Image helpers.
 */
public class ImageUtils {

    /**
     * The number of 90 degree clockwise turns that the image's EXIF orientation asks for: "0",
     * "1", "2" or "3". "0" also when the file has no orientation or cannot be read.
     */
    public static String getImageRotation(String imagePath) {
        try {
            // ORIENTATION_NORMAL is the fallback, so a file without the tag goes to the default
            // branch. Mirrored and transposed orientations also go there and give "0".
            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return "1";
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return "2";
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return "3";
                default:
                    return "0";
            }
        } catch (Exception e) {
            // Any failure to open or read the file, such as a missing path, ends here.
            e.printStackTrace();
            return "0";
        }
    }
}
