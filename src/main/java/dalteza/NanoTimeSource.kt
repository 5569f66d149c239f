package dalteza

/**
 * [TimeSource] implementation that uses [System.nanoTime] as its time source.
 */
object NanoTimeSource : TimeSource() {
    /**
     * Monotonic clock; only differences between readings have meaning.
     */
    override fun readNanos(): Long  = System.nanoTime()
}
