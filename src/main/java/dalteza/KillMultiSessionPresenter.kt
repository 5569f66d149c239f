package dalteza

import android.app.Activity
import android.os.Bundle
import com.dalnelix.R
import com.dalnelix.pwc.activity.DialogActivity

/**
 * Dialog type 2, another session is active (status 621): "Yes" sends the request again with the
 * header isforcelogin: Y, which ends the other session; "Cancel" fails it. The outcome goes to
 * DialogActivity's callback.
 */
class KillMultiSessionPresenter(private val activity: Activity, private val view: DialogView) : KillSessionPresenter {
    private var request: RequestItem? = null

    override fun setData(bundle: Bundle) {
        request = bundle.getSerializable("request") as RequestItem?
        view.showMessage(activity.getString(R.Strings.kill_multi_session_error))
        view.showButtons("Yes", "Cancel")
    }

    override fun onLeftButtonClick() {
        val callback = DialogActivity.getCallback()
        request?.let {
            it.headerParams["isforcelogin"] = "Y"
            CallServerImpl(activity.applicationContext, object : ResponseCallback3<ArrayList<Response2>> {
                override fun onResponse(t: ArrayList<Response2>) {
                    callback?.onResponse(t)
                }

                override fun onFailure(ex: String) {
                    callback?.onFailure(ex)
                }
            }).callServer(arrayListOf(it))
        }
        view.close()
    }

    override fun onRightButtonClick() {
        DialogActivity.getCallback()?.onFailure("Multiple session is not allowed")
        view.close()
    }
}
