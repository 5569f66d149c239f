package dalteza

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The app's two Volley queues: one for ordinary (OLTP) calls, one for BATCH calls.
 */
class VolleyQueues private constructor(context: Context) {
    val requestQueue: RequestQueue = Volley.newRequestQueue(context)
    val batchQueue: RequestQueue = Volley.newRequestQueue(context)

    companion object {
        @Volatile
        private var instance: VolleyQueues? = null

        fun getInstance(context: Context): VolleyQueues =
            instance ?: synchronized(this) {
                instance ?: VolleyQueues(context.applicationContext).also { instance = it }
            }
    }
}
