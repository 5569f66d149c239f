/*
 * Downloads and decodes an image from a URL string, returning null on any failure.
 */
package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object UrlBitmapLoader  : (String)-> Bitmap?{
    override fun invoke(p1: String): Bitmap? {
        return try {
            val url = java.net.URL(p1)
            val connection = url.openConnection()
            connection.doInput = true
            connection.connect()
            val inputStream = connection.getInputStream()
            // use closes the stream even when decoding throws; decodeStream may itself return
            // null.
            val bmp = inputStream.use { BitmapFactory.decodeStream(it) }
            bmp
        } catch (e:Exception){
            null
        }
    }

}
