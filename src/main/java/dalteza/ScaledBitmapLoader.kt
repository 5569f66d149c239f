/*
 * Loads an image file as a Callable and resizes it to a fixed 600 by 800 bitmap.
 */
package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException
import java.util.concurrent.Callable

class ScaledBitmapLoader  constructor (val path: String): Callable<Bitmap> {
    override fun call(): Bitmap {
        val bitmapOptions = BitmapFactory.Options()

        // Decodes at full size and throws IOException when decoding returns null.
        val source = BitmapFactory.decodeFile(path, bitmapOptions) ?: throw IOException("Cannot decode image: $path")
        // false turns filtering off; the aspect ratio is not kept.
        return  Bitmap.createScaledBitmap(source, 600,800, false)
    }
}
