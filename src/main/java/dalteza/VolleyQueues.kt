package dalteza

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley

/**
 * The app's two Volley queues: one for ordinary (OLTP) calls, one for BATCH calls; HTTPS trusts
 * the init params' certificates (SslSocketFactoryProvider).
 */
class VolleyQueues private constructor(context: Context) {
    private val stack = HurlStack(null, SslSocketFactoryProvider(context).createSocketFactory())
    val requestQueue: RequestQueue = Volley.newRequestQueue(context, stack)
    val batchQueue: RequestQueue = Volley.newRequestQueue(context, stack)

    companion object {
        @Volatile
        private var instance: VolleyQueues? = null

        fun getInstance(context: Context): VolleyQueues =
            instance ?: synchronized(this) {
                instance ?: VolleyQueues(context.applicationContext).also { instance = it }
            }
    }
}
