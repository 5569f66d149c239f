/*
 * Forwards a server result or failure to the static DialogActivity callback, then clears it so a
 * later call finds nothing to notify.
 */
package dalteza

import com.dalnelix.pwc.activity.DialogActivity

class KillSessionResponseCallback: ResponseCallback3<ArrayList<Response2>> {
    override fun onResponse(response: ArrayList<Response2>) {
        DialogActivity.callback?.onResponse(response)
        DialogActivity.callback = null
    }

    override fun onFailure(message: String) {
        DialogActivity.callback?.onFailure(message)
        DialogActivity.callback = null
    }
}
