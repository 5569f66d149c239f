package dalteza;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Sizes for BitmapLruCache, in kilobytes: an eighth of the app's memory class, and a bitmap's
 * byte count.
 */
final class CacheUtil {

    static int calculateCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() * 1024 / 8;
    }

    static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
