package dalteza

import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * Tap to focus on the camera preview: a tap sets the auto-focus region around the touched point
 * and triggers a focus run on the running session.
 */
class TouchListener(
    private val characteristics: CameraCharacteristics,
    private val requestBuilder: CaptureRequest.Builder,
    private val session: CameraCaptureSession,
    private val handler: Handler?
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_UP || view.width == 0 || view.height == 0) return true
        val sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return true
        // The preview is shown rotated against the sensor, so view x maps to sensor y and view y
        // to sensor x.
        val x = (event.y / view.height * sensor.width()).toInt()
        val y = ((1 - event.x / view.width) * sensor.height()).toInt()
        val half = Math.max(sensor.width(), sensor.height()) / 20
        val area = Rect(
            Math.max(x - half, 0), Math.max(y - half, 0),
            Math.min(x + half, sensor.width()), Math.min(y + half, sensor.height())
        )
        try {
            requestBuilder.set(
                CaptureRequest.CONTROL_AF_REGIONS,
                arrayOf(MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX))
            )
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
            session.capture(requestBuilder.build(), null, handler)
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
            session.setRepeatingRequest(requestBuilder.build(), null, handler)
        } catch (e: Exception) {
            e.message
        }
        view.performClick()
        return true
    }
}
