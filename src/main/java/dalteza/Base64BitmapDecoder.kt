/*
 * Decodes a Base64 string into a Bitmap as a Callable, so it can run off the main thread.
 */
package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.util.concurrent.Callable

class Base64BitmapDecoder  constructor (val path:String) : Callable<Bitmap> {
    override fun call(): Bitmap {
             // Flag 0 is Base64.DEFAULT, so path must hold Base64 text.
             val decodedBytes = Base64.decode(path, 0)
             return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

}
