package dalteza

import android.graphics.Rect

/**
 * A barcode found in a camera frame, where it lies in the frame.
 */
class Barcode(private val box: Rect) {
    fun boundingBox(): Rect = box
}
