package dalteza

/**
 * A cache of values for image files, keyed by the file's path. CameraHandler keeps the signed
 * URLs of server-stored files in it (ImageCache.create), so a preview asks the server only for
 * the files it has no URL for.
 */
interface ImageCache<V> {
    fun put(key: String, value: V)

    fun get(key: String): V?

    /** The filled size and the limit, in the cache's own unit. */
    fun size(): Int

    val maxSize: Int

    companion object {
        /**
         * The app's signed URL cache, FileCache, holding at most maxSize characters of paths and
         * URLs; an entry older than maxAgeDays is dropped when read.
         */
        fun create(maxSize: Int, maxAgeDays: Int): ImageCache<String>? {
            FileCache.maxSize = maxSize
            FileCache.maxAgeMillis = maxAgeDays * 24L * 60 * 60 * 1000
            return FileCache
        }
    }
}
