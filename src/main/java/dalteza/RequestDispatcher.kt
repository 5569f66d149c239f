package dalteza

import android.content.Context
import com.dalnelix.pwc.model.NetResponse

/**
 * Sends a request through the transport that the key names, reporting to the callback.
 */
class RequestDispatcher private constructor(private val caller: ServerCaller) {

    fun dispatch(request: ServiceRequest2) {
        caller.send(request)
    }

    companion object {
        fun getInstance(context: Context, callback: NetworkCallback<NetResponse, String, String>, key: String): RequestDispatcher =
            when (key) {
                RequestConfig.VOLLEY -> RequestDispatcher(CallServerVolley(context, callback))
                else -> throw IllegalArgumentException("Unknown transport $key")
            }
    }
}
