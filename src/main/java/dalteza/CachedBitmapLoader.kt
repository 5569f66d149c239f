/*
 * Wraps the Utils.bitmapCache lookup for path in a Callable; the result may be null.
 */
package dalteza

import android.graphics.Bitmap

import java.util.concurrent.Callable

class CachedBitmapLoader constructor (val path: String): Callable<Bitmap?> {
    override fun call(): Bitmap?{
        return Utils.bitmapCache(path)
    }
}
