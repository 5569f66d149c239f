/*
 * Caches bitmaps in an android LruCache under string keys. Each bitmap is stored with its size
 * from CacheUtil.getBitmapSize, and the cache evicts by the total of those sizes. The Context
 * constructor takes its limit from CacheUtil.calculateCacheSize.
 */
package dalteza;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache implements ImageCache<Bitmap> {

    public final LruCache<String, SizedBitmap> cache;

    public BitmapLruCache(Context context) {
        this(CacheUtil.calculateCacheSize(context));
    }

    /**
     * Entries are weighed by their stored size, so the limit is in the same units
     * CacheUtil.getBitmapSize returns.
     */
    public BitmapLruCache(int sizeInKiloBytes) {
        cache = new LruCache<String, SizedBitmap>(sizeInKiloBytes) {
            @Override
            public int sizeOf(String key, SizedBitmap value) {
                return value.size;
            }
        };
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }

        int size = CacheUtil.getBitmapSize(bitmap);
        // A bitmap larger than the whole cache is not stored. Any old entry under the key is
        // removed, so get returns null rather than a stale image.
        if (size > getMaxSize()) {
            cache.remove(key);
        } else {
            cache.put(key, new SizedBitmap(bitmap, size));
        }
    }

    @Override
    public Bitmap get(String key) {
        SizedBitmap bitmap = cache.get(key);
        return bitmap != null ? bitmap.bitmap : null;
    }

    @Override
    public int size() {
        // With sizeOf overridden, LruCache.size() is the sum of entry sizes, not the entry count.
        return cache.size();
    }

    @Override
    public int getMaxSize() {
        return cache.maxSize();
    }

    public static final class SizedBitmap {
        public final Bitmap bitmap;
        public final int size;

        public SizedBitmap(Bitmap bitmap, int sizeInKiloBytes) {
            this.bitmap = bitmap;
            this.size = sizeInKiloBytes;
        }
    }
}
