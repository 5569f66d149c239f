package decimal.qrcode.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import androidx.appcompat.app.AppCompatActivity
import dalteza.Barcode
import dalteza.BarcodeGraphicTracker
import dalteza.BarcodeProcessorFactory
import dalteza.BoxOverlayGraphic
import dalteza.DetectionProcessor
import dalteza.Frame
import dalteza.FrameDetector
import decimal.qrcode.camera.GraphicOverlay

/**
 * The QR scan screen of QrCodeControl (request 20001). The camera's barcode detector hands each
 * frame's codes to the tracker chain (BarcodeProcessorFactory, BarcodeGraphicTracker), which
 * boxes them on the overlay and reports a new one here; its text goes back to the form as
 * AADHAAR_DATA. The frames and the decoding are the device's: this build has no camera source,
 * so [detector] finds nothing in a frame of its own.
 */
class BarcodeCaptureActivity : AppCompatActivity(), BarcodeGraphicTracker.BarcodeUpdateListener {

    lateinit var detector: FrameDetector<Barcode>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val overlay = GraphicOverlay<BoxOverlayGraphic>(this, null)
        setContentView(overlay)
        detector = object : FrameDetector<Barcode>() {
            override fun detectFrame(frame: Frame): SparseArray<Barcode> = SparseArray()
            override fun isDetectionEnabled(): Boolean = false
        }
        detector.setProcessor(DetectionProcessor(BarcodeProcessorFactory(overlay, this)))
    }

    override fun onBarcodeUpdated(barcode: Barcode?) {
        if (barcode == null || isFinishing) return
        setResult(Activity.RESULT_OK, Intent().putExtra("AADHAAR_DATA", barcode.rawValue))
        finish()
    }

    override fun onDestroy() {
        detector.release()
        super.onDestroy()
    }
}
