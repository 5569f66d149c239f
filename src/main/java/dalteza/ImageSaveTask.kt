/*
 * Turns one captured Image into a saved file on whatever thread runs it. run copies the bytes of
 * the image's first plane, decodes them, mirrors them horizontally when asked, and re-encodes them
 * as WEBP at quality 100. It then writes them to the file and passes that file through an
 * ImageProcessor compressor set up from CameraConfiguration. The callback is called only after all
 * of these steps; any exception calls onFailure instead, and the Image is closed either way.
 */
package dalteza

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import java.io.ByteArrayOutputStream
import java.io.File

class ImageSaveTask(
    private val image: Image,
    private val file: File,
    private val callback: (File) -> Unit,
    private val mirror: Boolean,
    private val cameraConfiguration: CameraConfiguration,
    context: Context,
    private val onFailure: () -> Unit

) : Runnable {

    companion object {
        const val TAG = "ImageSaver"
    }


    /**
     * Scaling x by -1 about the centre column mirrors left to right, so for a 100-pixel-wide
     * bitmap the pixel at x=10 lands at x=90; createBitmap returns a new bitmap with filtering on.
     */
    private fun mirrorBitmap(bitmap: Bitmap): Bitmap {
        val matrix = android.graphics.Matrix()
        matrix.postScale(
            -1f, 1f,
            bitmap.width / 2f,
            bitmap.height / 2f
        )
        return android.graphics.Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height,
            matrix, true
        )
    }

    private fun writeMetadata(file: File) {

        val compressor = ImageProcessor.createCompressor(cameraConfiguration.contrastBrightnessRequired)

        try {
            // Resolution is configured as "width*height"
            if (cameraConfiguration.cameraPreviewResolution.contains("*")) {
                val split = cameraConfiguration.cameraPreviewResolution.split("*")

                if (split.size > 1) {
                    compressor.setMaxWidth(
                        split[0].trim().toInt()
                    )
                    compressor.setMaxHeight(
                        split[1].trim().toInt()
                    )
                }
            }
        } catch (e: Exception) {
            var hhh = "" + e.toString() + " some problem in getting height and width"
        }


        compressor.setRotation(cameraConfiguration.cameraTemplateId)
        compressor.setFormat(cameraConfiguration.compressFormat)
        compressor.setQuality(cameraConfiguration.compressQuality)

        // The compressor works on the file already written by run, so this must follow saveToFile.
        val outputPath: String = file?.absolutePath!!
        ImageProcessor.compressImage(compressor, outputPath, cameraConfiguration?.removeTransparency!!)

    }


    private fun compressToWebp(bitmap: Bitmap, quality: Int): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, stream)
        return stream.toByteArray()
    }

    /**
     * If decoding or encoding throws, the untouched input bytes are returned, so the save still
     * goes ahead without mirroring or WEBP conversion.
     */
    private fun processImage(imageBytes: ByteArray): ByteArray {
        return try {
            var bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            if (mirror) {
                bitmap = mirrorBitmap(bitmap)
            }
            compressToWebp(bitmap, 100)
        } catch (e: Exception) {
            e.printStackTrace()
            imageBytes
        }
    }


    override fun run() {

        try {

            val l1 = System.currentTimeMillis()
            // Only the first plane is read, and its bytes are handed to BitmapFactory as an
            // encoded image; get advances the buffer position to its end.
            val buffer = image.planes[0].buffer
            val imageBytes = ByteArray(buffer.remaining())
            buffer.get(imageBytes)
            val processed = processImage(imageBytes)
            ImageUtility.Companion.saveToFile(processed, file)
            writeMetadata(file)

            // The callback runs only after the save and the recompression succeed. An exception
            // reports onFailure instead.
            callback(file)

            val l2 = System.currentTimeMillis()

            val leb = "" + (l2 - l1)
        } catch (e: java.lang.Exception) {
            var sake = "some error occured " + e.message
            onFailure()
        } finally {
            // Closing in finally releases the Image even when a step above throws.
            image.close()
        }
    }

}
