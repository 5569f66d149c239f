package dalteza

/**
 * Hands each item that a FrameDetector finds to its own tracker, made by the factory when the
 * item's id is first seen. An id missing from more than maxGap frames in a row is done.
 */
class DetectionProcessor<T>(private val factory: Factory<T>, private val maxGap: Int = 3) : FrameDetector.Processor<T> {

    interface Factory<T> {
        fun createProcessor(barcode: T): DetectionTracker<T>
    }

    private class Entry<T>(val tracker: DetectionTracker<T>) {
        var missed = 0
    }

    private val trackers = HashMap<Int, Entry<T>>()

    override fun receiveDetections(detections: FrameDetector.Detections<T>) {
        val items = detections.detectedItems
        for (i in 0 until items.size()) {
            val id = items.keyAt(i)
            val item = items.valueAt(i)
            val entry = trackers.getOrPut(id) {
                Entry(factory.createProcessor(item)).also { it.tracker.onNewItem(id, item) }
            }
            entry.missed = 0
            entry.tracker.onUpdate(detections, item)
        }
        val iterator = trackers.entries.iterator()
        while (iterator.hasNext()) {
            val (id, entry) = iterator.next()
            if (items.indexOfKey(id) >= 0) continue
            entry.missed++
            if (entry.missed > maxGap) {
                entry.tracker.onDone()
                iterator.remove()
            } else {
                entry.tracker.onMissing(detections)
            }
        }
    }

    override fun release() {
        trackers.values.forEach { it.tracker.onDone() }
        trackers.clear()
    }
}
