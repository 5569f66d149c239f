package dalteza

import com.dalnelix.pwc.activity.DialogActivity

/**
 * Forwards the outcome to the shared listener and clears it, so each listener gets at most one
 * result.
 */
class KillSessionResponseCallback: ServerCallback<ArrayList<ResponseData>> {
    override fun onResponse(response: ArrayList<ResponseData>) {
        DialogActivity.responseListener?.onSuccess(response)
        DialogActivity.responseListener = null
    }

    override fun onFailure(message: String) {
        DialogActivity.responseListener?.onFailure(message)
        DialogActivity.responseListener = null
    }
}
