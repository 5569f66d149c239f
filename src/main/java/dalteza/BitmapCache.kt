package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import java.net.URLConnection

// Downloads the bitmap at the given URL; null if anything fails
val urlBitmapLoader: (String) -> Bitmap? = {
    try {
        // This is a blocking network call. On Android's main thread it throws
        // NetworkOnMainThreadException, which ends up as null here.
        val connection : URLConnection = URL(it).openConnection()
        connection.doInput = true
        connection.connect()
        connection.getInputStream().use { stream -> BitmapFactory.decodeStream(stream) }
    } catch (err: Exception) {
        // A bad URL, an I/O error or an undecodable stream all yield null.
        null
    }
}
