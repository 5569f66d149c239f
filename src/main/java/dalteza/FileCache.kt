package dalteza

/**
 * The signed URLs of server-stored image files, keyed by the file's path, for the life of the
 * process. The least recently used entries go first when the size limit is passed; CameraHandler
 * removes a file's entry when the file is deleted.
 */
object FileCache : ImageCache<String> {

    /** Limit in characters of keys and values together. */
    override var maxSize = 1024 * 1024

    var maxAgeMillis = Long.MAX_VALUE

    private class Entry(val url: String, val time: Long)

    private val entries = LinkedHashMap<String, Entry>(16, 0.75f, true)

    private var size = 0

    @Synchronized
    override fun put(key: String, value: String) {
        remove(key)
        entries[key] = Entry(value, System.currentTimeMillis())
        size += key.length + value.length
        val iterator = entries.entries.iterator()
        while (size > maxSize && iterator.hasNext()) {
            val eldest = iterator.next()
            size -= eldest.key.length + eldest.value.url.length
            iterator.remove()
        }
    }

    @Synchronized
    override fun get(key: String): String? {
        val entry = entries[key] ?: return null
        if (System.currentTimeMillis() - entry.time > maxAgeMillis) {
            remove(key)
            return null
        }
        return entry.url
    }

    @Synchronized
    override fun size(): Int = size

    @Synchronized
    fun remove(key: String) {
        entries.remove(key)?.let { size -= key.length + it.url.length }
    }
}
