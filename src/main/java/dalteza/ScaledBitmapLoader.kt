package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.util.concurrent.Callable

class ScaledBitmapLoader  constructor (val path: String): Callable<Bitmap> {
    override fun call(): Bitmap {
        val bitmapOptions = BitmapFactory.Options()

        // Output is always 600 by 800 whatever the source aspect ratio; false turns off filtering.
        return  Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, bitmapOptions), 600,800, false)
    }
}
