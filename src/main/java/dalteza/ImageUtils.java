package dalteza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * The list cards' profile images: Base64 text to bytes to a bitmap, or a local image file decoded
 * upright and cropped to a circle.
 */
public final class ImageUtils {

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static Bitmap toBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Decodes the file at path turned upright by its EXIF orientation; null when it is not an image. */
    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        try {
            int angle = ImageUtility.Companion.getRotationAngle(path);
            return angle == 0 ? bitmap : ImageUtility.Companion.rotateBitmap(bitmap, angle);
        } catch (NullPointerException noExif) {
            // getRotationAngle throws when the file's EXIF can't be read: the image stays as decoded.
            return bitmap;
        }
    }

    /** Crops a profile photo to a circle. */
    public static Bitmap processBitmap(Bitmap bitmap) {
        return ImageUtility.Companion.applyShapeMask(bitmap, ImageUtility.SHAPE_CIRCLE, false);
    }
}
