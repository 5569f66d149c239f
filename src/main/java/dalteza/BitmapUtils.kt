/*
 * Loads, transforms and saves Android bitmaps from files, URLs and Base64 text. The loaders decode
 * through BitmapFactory and can downsample through calculateInSampleSize and straighten images
 * through getExifRotation and rotateBitmap. loadBitmaps sends each entry through fetchBitmap to
 * one of three Callable tasks, runs them on a single-thread executor one at a time and keeps only
 * the bitmaps that decoded. addCaption copies an image onto a new canvas and hands placement to
 * drawAlignedText, using isEmptyValue to skip blank captions. findBestSize and saveBitmap are
 * separate helpers for choosing a size and writing a bitmap to disk.
 */
package dalteza

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.media.ExifInterface
import android.util.Base64
import android.util.Log
import android.util.Size
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Utility object for bitmap loading, saving, and manipulation.
 */
object BitmapUtils {
    const val TAG = "Utility"

    /**
     * Downloads a bitmap from the given URL; returns null on any failure.
     */
    val urlBitmapLoader: (String) -> Bitmap? = { it: String ->
        var bitmap: Bitmap? = null
        try {
            // Every exception here, including malformed URLs, network errors and decode failures,
            // is caught below, so callers only ever see a bitmap or null.
            val connection = URL(it).openConnection()
            connection.doInput = true
            connection.connect()
            // The stream is closed by use even if decoding throws; decodeStream itself returns
            // null when the bytes are not an image.
            bitmap = connection.getInputStream().use { stream -> BitmapFactory.decodeStream(stream) }
        } catch (e: Exception) {
            // Failed downloads yield a null bitmap
        }
        bitmap
    }

    /**
     * Loads a bitmap with the specified dimensions.
     */
    @JvmStatic
    fun loadBitmap(filePath: String, width: Int?, height: Int?): Bitmap? {
        // Passes rotate as false, so EXIF orientation is ignored and the image comes back as
        // stored.
        return loadScaledBitmap(filePath, width, height, false)
    }

    /**
     * Loads a scaled bitmap with optional rotation correction.
     */
    @JvmStatic
    fun loadScaledBitmap(filePath: String, width: Int? = null, height: Int? = null, rotate: Boolean = false): Bitmap? {
        return try {
            // Sampling is applied only when both width and height are given; if either is null the
            // file is decoded at full size.
            val options = BitmapFactory.Options().apply {
                if (width != null && height != null) {
                    inJustDecodeBounds = true
                    // With inJustDecodeBounds set, this decode fills only outWidth and outHeight
                    // without allocating pixels, which calculateInSampleSize needs next.
                    BitmapFactory.decodeFile(filePath, this)
                    inSampleSize = calculateInSampleSize(this, width, height)
                }
                // Must be reset before the real decode, otherwise the second decodeFile would
                // again return no pixels.
                inJustDecodeBounds = false
            }

            var bitmap = BitmapFactory.decodeFile(filePath, options)

            if (rotate) {
                // Reading the file's EXIF orientation costs a second file access, so it happens
                // only when rotate is requested.
                val rotation = getExifRotation(filePath)
                if (rotation != 0) {
                    bitmap = rotateBitmap(bitmap, rotation.toFloat())
                }
            }

            bitmap
        } catch (e: Exception) {
            // Any failure, including one from the EXIF read or the rotation, is logged and turned
            // into a null result.
            Log.e(TAG, e.message.orEmpty())
            null
        }
    }

    /**
     * Loads multiple bitmaps based on specified modes; bitmaps that fail to load are left out.
     * Modes: 0=file, 1=URL, 2=Base64, 4=file deleted after loading
     */
    @JvmStatic
    fun loadBitmaps(bitmapData: HashMap<String, Int>): ArrayList<Bitmap> {
        // Collects results in the iteration order of the HashMap, which is not the insertion
        // order.
        val bitmaps = mutableListOf<Bitmap?>()
        // One worker thread plus the blocking get in fetchBitmap means loads run strictly one
        // after another, off the caller's thread.
        val executor = Executors.newSingleThreadExecutor()

        try {
            for ((path, mode) in bitmapData) {
                val bitmap = fetchBitmap(path, mode, executor)
                bitmaps.add(bitmap)
            }
        } finally {
            // Shut down in finally so the worker thread ends even when a task's exception
            // propagates out of get.
            executor.shutdown()
        }
        // Entries whose load returned null, such as failed downloads, undecodable files or unknown
        // modes, are dropped here.
        return bitmaps.filterNotNull() as ArrayList<Bitmap>
    }

    /**
     * Fetches a bitmap based on the specified mode.
     */
    private fun fetchBitmap(path: String, mode: Int, executor: ExecutorService): Bitmap? {
        // get blocks until the task finishes; an exception thrown inside a task is rethrown
        // wrapped in ExecutionException.
        return when (mode) {
            // Modes 0 and 4 share a task; FileBitmapTask itself checks for 4 to decide on
            // deletion.
            0, 4 -> {
                // File; mode 4 deletes the file after decoding
                val task = FileBitmapTask(path, mode)
                executor.submit(task).get()
            }
            1 -> {
                // URL download
                val task = CachedBitmapTask(path)
                executor.submit(task).get()
            }
            2 -> {
                // Base64
                val task = Base64BitmapTask(path)
                executor.submit(task).get()
            }
            else -> null
        }
    }

    /**
     * Finds the best resolution between capture resolution and available resolutions.
     */
    fun findBestSize(captureResolution: Size, list: List<Size>): Size {
        // An empty list falls back to the shared default preview size instead of failing.
        if (list.isEmpty()) return SizeConstants.DEFAULT_PREVIEW_SIZE

        // diff1 ends as the last entry smaller than the capture size and diff2 as the first larger
        // one; because the loop stops at the first larger entry, these are the nearest neighbours
        // only if the list is in ascending area order.
        var diff1: Size? = null
        var diff2: Size? = null

        for (size in list) {
            if (size < captureResolution) {
                diff1 = size
            } else if (size.compareTo(captureResolution) == 0) {
                // A size that compares as equal is returned at once, ahead of any neighbour.
                return size
            } else {
                diff2 = size
                break
            }
        }

        // When every entry is smaller, diff2 stays null and the last smaller entry wins; when only
        // larger entries exist, the first of them wins.
        return when {
            diff2 != null && diff1 == null -> diff2
            diff2 != null && diff1!!.compareTo(captureResolution) >= diff2.compareTo(captureResolution) -> diff2
            else -> diff1!!
        }
    }

    /**
     * Lets the < operator and compareTo above compare Size values through CompareSizesByArea.
     */
    private operator fun Size.compareTo(other: Size): Int = CompareSizesByArea().compare(this, other)

    /**
     * Saves a bitmap to file with the specified format.
     */
    fun saveBitmap(
        filename: String,
        path: String,
        bitmap: Bitmap?,
        compressionFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ): File {
        val file = File(path)

        // A new path is written as given; an existing one is deleted and the bitmap goes to
        // filename in the same directory, taken as the text before the last slash.
        val savedFile = if (!file.exists()) {
            file
        } else {
            file.delete()
            val basePath = path.substring(0, path.lastIndexOf("/"))
            File(basePath, filename)
        }

        try {
            // outputStream creates or truncates the file, so a null bitmap still leaves an empty
            // file behind.
            savedFile.outputStream().use { outputStream ->
                bitmap?.compress(compressionFormat, 100, outputStream)
                outputStream.flush()
            }
        } catch (e: Exception) {
            // Write errors are only printed; the File is returned regardless, so its existence
            // does not prove the write succeeded.
            e.printStackTrace()
        }

        return savedFile
    }

    /**
     * Adds a caption to a bitmap at the specified alignment.
     */
    fun addCaption(
        activity: Context,
        captionString: String,
        alignment: Int,
        filePath: String? = null,
        bitmap: Bitmap? = null
    ): Bitmap? {
        var mutableBitmap: Bitmap? = null
        return try {
            // A supplied bitmap takes precedence; filePath is decoded only when bitmap is null.
            val originalBitmap = bitmap ?: BitmapFactory.decodeFile(filePath)

            // Some bitmaps report no config, so ARGB_8888 is the fallback for the copy.
            val config = originalBitmap!!.config ?: Bitmap.Config.ARGB_8888
            // Drawing needs a mutable bitmap, so the caption goes onto a fresh copy and the source
            // is left untouched.
            mutableBitmap = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, config)

            val canvas = Canvas(mutableBitmap!!)
            canvas.drawBitmap(originalBitmap, 0f, 0f, null)

            // Captions such as blank text, "null", "[]" or "{}" leave the copy without text.
            if (!isEmptyValue(captionString)) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.BLACK
                    textSize = 25f
                    style = Paint.Style.FILL
                }

                val bound = Rect()
                // bound measures the whole caption and drawAlignedText uses its height to place
                // bottom and vertically centred blocks.
                paint.getTextBounds(captionString, 0, captionString.length, bound)
                val bitmapBounds = Rect(0, 0, originalBitmap.width, originalBitmap.height)
                drawAlignedText(captionString, canvas, paint, bitmapBounds, bound, alignment)
            }

            mutableBitmap
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // On failure the caller gets whatever was built so far: null if the copy was never
            // created, otherwise a possibly uncaptioned copy.
            mutableBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            mutableBitmap
        }
    }

    /**
     * Rotates a bitmap by the specified degrees.
     */
    fun rotateBitmap(source: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply {
            postRotate(degrees)
        }
        // Filtering is on for smoother results; for 90 or 270 degrees the new bitmap has width and
        // height swapped.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Deletes a file at the specified path.
     */
    fun deleteFile(path: String): Boolean {
        return try {
            val file = File(path)
            // Returns false both when the file is missing and when deletion fails.
            file.delete()
        } catch (e: Exception) {
            Log.e(TAG, e.message.orEmpty())
            false
        }
    }

    /**
     * Gets EXIF rotation angle from file metadata.
     */
    private fun getExifRotation(filePath: String): Int {
        val exif = try {
            ExifInterface(filePath)
        } catch (e: IOException) {
            Log.e(TAG, e.message.orEmpty())
            null
        }

        // Images without an orientation tag read as 1, the normal orientation, and map to 0 below.
        val orientation = exif!!.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)

        var rotate = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            // An undefined orientation is treated the same as a 90 degree rotation.
            ExifInterface.ORIENTATION_UNDEFINED -> 90
            else -> 0
        }

        Log.i(TAG, "rotation angle $rotate for file path $filePath")
        return rotate
    }

    /**
     * Calculates sample size for bitmap options.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, width: Int, height: Int): Int {
        var h = options.outHeight
        var w = options.outWidth
        val insampleSize = 1

        // Swapping makes w the shorter side and h the longer, so width is compared against the
        // shorter side whatever the image's orientation.
        if (w > h) {
            w = h.also { h = w }
        }

        var sampleSize = insampleSize
        if (h > height || w > width) {
            val halfWidth = w / 2
            val halfHeight = h / 2

            // Worked example: a 4000x3000 image swaps to w=3000, h=4000; asked for 1000x1000, the
            // halves are 1500 and 2000, size 1 passes, size 2 gives 1000 and 750, which fails, so
            // 2 is returned.
            while (halfHeight / sampleSize >= height && halfWidth / sampleSize >= width) {
                sampleSize *= 2
            }
        }
        return sampleSize
    }

    /**
     * Draws aligned text on a canvas based on alignment type.
     */
    private fun drawAlignedText(text: String, canvas: Canvas, paint: Paint, bg: Rect, bound: Rect, flag: Int) {
        when (flag) {
            1 -> {
                // Left aligned
                var y = 30
                // drawText places the baseline at y, so the first line sits 30 px down and each
                // further line another 30 px lower.
                for (line in text.trim().split("\n")) {
                    canvas.drawText(line, 10f, y.toFloat(), paint)
                    y += 30
                }
            }
            2 -> {
                // Right aligned
                var y = 30
                for (line in text.trim().split("\n")) {
                    val lineBound = Rect()
                    paint.getTextBounds(line, 0, line.length, lineBound)
                    // Leaves a 10 px right margin measured from this line's own width, so lines of
                    // different length stay flush right.
                    val leftX = bg.width() - (lineBound.width() + 10)
                    canvas.drawText(line, leftX.toFloat(), y.toFloat(), paint)
                    y += 30
                }
            }
            3 -> {
                // Left and Bottom aligned
                var y = bg.height() - (10 + bound.height() * text.trim().split("\n").size)
                for (line in text.trim().split("\n")) {
                    canvas.drawText(line, 10f, y.toFloat(), paint)
                    y += 30
                }
            }
            4 -> {
                // Right and Bottom aligned
                var y = bg.height() - (10 + bound.height() * text.trim().split("\n").size)
                for (line in text.trim().split("\n")) {
                    val lineBound = Rect()
                    paint.getTextBounds(line, 0, line.length, lineBound)
                    val leftX = bg.width() - (lineBound.width() + 10)
                    canvas.drawText(line, leftX.toFloat(), y.toFloat(), paint)
                    y += 30
                }
            }
            5 -> {
                // Horizontal center aligned
                var y = 30
                for (line in text.trim().split("\n")) {
                    val lineBound = Rect()
                    paint.getTextBounds(line, 0, line.length, lineBound)
                    // Each line is centred on its own measured width, so lines of different length
                    // stay centred.
                    val leftX = (bg.width() - lineBound.width()).toFloat() / 2
                    canvas.drawText(line, leftX, y.toFloat(), paint)
                    y += 30
                }
            }
            6 -> {
                // Left and Vertical Center aligned
                var y = (bg.height() - bound.height() * text.trim().split("\n").size) / 2
                for (line in text.trim().split("\n")) {
                    canvas.drawText(line, 10f, y.toFloat(), paint)
                    y += 30
                }
            }
            7 -> {
                // Right and Vertical Center aligned
                var y = (bg.height() - bound.height() * text.trim().split("\n").size) / 2
                for (line in text.trim().split("\n")) {
                    val lineBound = Rect()
                    paint.getTextBounds(line, 0, line.length, lineBound)
                    val leftX = bg.width() - (lineBound.width() + 10)
                    canvas.drawText(line, leftX.toFloat(), y.toFloat(), paint)
                    y += 30
                }
            }
            8 -> {
                // Center and Bottom aligned
                var y = bg.height() - (10 + bound.height() * text.trim().split("\n").size)
                for (line in text.trim().split("\n")) {
                    val lineBound = Rect()
                    paint.getTextBounds(line, 0, line.length, lineBound)
                    val leftX = (bg.width() - lineBound.width()).toFloat() / 2
                    canvas.drawText(line, leftX, y.toFloat(), paint)
                    y += 30
                }
            }
            9 -> {
                // Center and vertical aligned
                var y = (bg.height() - bound.height() * text.trim().split("\n").size) / 2
                for (line in text.trim().split("\n")) {
                    val lineBound = Rect()
                    paint.getTextBounds(line, 0, line.length, lineBound)
                    val leftX = (bg.width() - lineBound.width()).toFloat() / 2
                    canvas.drawText(line, leftX, y.toFloat(), paint)
                    y += 30
                }
            }
            else -> {
                // Left bottom aligned
                var y = bg.height() - (10 + bound.height() * text.trim().split("\n").size)
                for (line in text.trim().split("\n")) {
                    // Unlisted flags, including 0, draw from the very left edge with no margin, at
                    // the bottom.
                    canvas.drawText(line, 0f, y.toFloat(), paint)
                    y += 30
                }
            }
        }
    }

    /**
     * Decodes Base64 image text; null when the bytes are no image. Malformed text throws
     * IllegalArgumentException.
     */
    fun fromBase64(encoded: String?): Bitmap? = encoded?.let { Base64BitmapTask(it).call() }

    /**
     * True for null, blank, "null" (any case), "[]" or "{}" text.
     */
    fun isEmptyValue(text: CharSequence?): Boolean {
        if (text != null) {
            // Trimming drops every character up to and including space, so control characters
            // count as blank; " [] " is empty, while "none" is not.
            if (text.toString().trim { it <= ' ' }.isNotEmpty() && text !== "null"
                && !text.toString().equals("null", ignoreCase = true)
                && text.toString().trim { it <= ' ' } != "[]"
                && text.toString().trim { it <= ' ' } != "{}"
            ) {
                return false
            }
        }
        return true
    }

    // Callables submitted by fetchBitmap

    /**
     * Task for loading bitmaps from file, deleting the file afterwards in mode 4.
     */
    private class FileBitmapTask(private val path: String, private val mode: Int) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            // Decodes at full resolution with default options and no sampling.
            val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options())
            // In mode 4 the file is removed whether or not decoding produced a bitmap; deleteFile
            // already catches and logs its own errors.
            if (mode == 4) {
                try {
                    deleteFile(path)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The decoded bitmap is passed through createScaledBitmap at its own width and height
            // with filtering off.
            return bitmap?.let { Bitmap.createScaledBitmap(it, it.width, it.height, false) }
        }
    }

    /**
     * Task for loading bitmaps from URL through [urlBitmapLoader].
     */
    private class CachedBitmapTask(private val path: String) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            // Download failures already become null inside urlBitmapLoader, so this task does not
            // throw for network errors.
            return urlBitmapLoader(path)
        }
    }

    /**
     * Task for loading bitmaps from Base64 string.
     */
    private class Base64BitmapTask(private val encoded: String) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            // Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the decoded bytes are
            // not an image.
            val imageBytes = Base64.decode(encoded, 0)
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        }
    }
}
