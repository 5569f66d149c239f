package dalteza

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/**
 * Receives the results that a started service (location tracking) sends back and hands each one
 * to the callback set on it; results before a callback is set are dropped.
 */
class TaskResultReceiver(handler: Handler?) : ResultReceiver(handler) {

    interface TaskResultCallback {
        fun onResult(resultCode: Int, resultData: Bundle?)
    }

    private var callback: TaskResultCallback? = null

    fun setResultCallback(callback: TaskResultCallback?) {
        this.callback = callback
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        callback?.onResult(resultCode, resultData)
    }
}
