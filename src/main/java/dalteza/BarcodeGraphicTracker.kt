package dalteza

import android.content.Context
import decimal.qrcode.camera.GraphicOverlay

/**
 * Tracks one detected barcode: keeps its graphic on the overlay and reports new items to the
 * hosting [BarcodeUpdateListener].
 */
@Suppress("unused")
class BarcodeGraphicTracker internal constructor(
        private val mOverlay: GraphicOverlay<BoxOverlayGraphic>?,
        private val mGraphic: BoxOverlayGraphic,
        context: Context) : DetectionTracker<Barcode>() {

    interface BarcodeUpdateListener {
        /**
         * Consume the item instance detected from an Activity or Fragment level by implementing the
         * BarcodeUpdateListener interface method onBarcodeUpdated.
         */
        fun onBarcodeUpdated(barcode: Barcode?)
    }

    private var listener: BarcodeUpdateListener? = null

    /**
     * The context must implement BarcodeUpdateListener, or construction throws, so no tracker
     * exists without a listener.
     */
    init {

        if (context is BarcodeUpdateListener) {
            listener = context
        } else {
            throw RuntimeException("Hosting activity must implement BarcodeUpdateListener")
        }
    }

    /**
     * Start tracking the detected item instance within the item overlay.
     */
    override fun onNewItem(id: Int, item: Barcode?) {
        // The listener hears about each id once, here. Later frames only reach onUpdate.
        mGraphic.setIndex(id)
        listener!!.onBarcodeUpdated(item)
    }

    /**
     * Update the position/characteristics of the item within the overlay.
     */
    override fun onUpdate(detections: FrameDetector.Detections<Barcode>?, item: Barcode?) {
        // Adding on every update brings the graphic back after onMissing removed it. With no
        // overlay, only the item is stored.
        mOverlay?.add(mGraphic)
        mGraphic.setItem(item)
    }

    /**
     * Hide the graphic when the corresponding object was not detected.  This can happen for
     * intermediate frames temporarily, for example if the object was momentarily blocked from
     * view.
     */
    override fun onMissing(detections: FrameDetector.Detections<Barcode>?) {
        mOverlay?.remove(mGraphic)
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    override fun onDone() {
        mOverlay?.remove(mGraphic)
    }


}
