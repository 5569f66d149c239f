package dalteza

/**
 * Recompresses an image file in place or into a target path (ImageCompressor). The companion
 * makes the compressor and runs it on a file.
 */
abstract class ImageProcessor {

    abstract fun compressImage(filePath: String, targetFilePath: String?, rotate: Boolean)

    companion object {
        @JvmStatic
        fun createCompressor(applyContrast: Boolean): ImageCompressor = ImageCompressor(applyContrast)

        /** Compresses filePath back into the same file. */
        @JvmStatic
        fun compressImage(compressor: ImageProcessor, filePath: String, rotate: Boolean) =
            compressor.compressImage(filePath, null, rotate)
    }
}
