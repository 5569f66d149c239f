package dalteza

import android.graphics.Bitmap

import java.util.concurrent.Callable

class CachedBitmapLoader constructor (val path: String): Callable<Bitmap?> {
    override fun call(): Bitmap?{
        // A null cache entry passes through the nullable cast; nothing is decoded here.
        return Utils.getBitmapCache().get(path) as Bitmap?
    }
}
