/*
 * Builds a new barcode tracker for each detected barcode. Each tracker draws through its own fresh
 * box graphic on the shared overlay and context.
 */
package dalteza

import android.content.Context
import decimal.qrcode.camera.GraphicOverlay

 class BarcodeProcessorFactory(
     @JvmField val mGraphicOverlay: GraphicOverlay<BoxOverlayGraphic>?,
     @JvmField val  mContext: Context
) : DetectionProcessor.Factory<Barcode> {

    // Called whenever a new barcode is detected.
    override fun createProcessor(barcode: Barcode): DetectionTracker<Barcode> {
        val graphic = BoxOverlayGraphic(mGraphicOverlay)
        return  BarcodeGraphicTracker(mGraphicOverlay , graphic , mContext)
    }


}
