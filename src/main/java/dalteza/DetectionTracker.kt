package dalteza

/**
 * Follows one detected item across frames for a DetectionProcessor: first seen, seen again,
 * missing from a frame, gone.
 */
abstract class DetectionTracker<T> {
    open fun onNewItem(id: Int, item: T?) {}

    open fun onUpdate(detections: FrameDetector.Detections<T>?, item: T?) {}

    open fun onMissing(detections: FrameDetector.Detections<T>?) {}

    open fun onDone() {}
}
