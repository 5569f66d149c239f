package dalteza

import android.graphics.Rect

/**
 * A barcode found in a camera frame: where it lies in the frame and the text it holds.
 */
class Barcode(private val box: Rect, val rawValue: String) {
    fun boundingBox(): Rect = box
}
