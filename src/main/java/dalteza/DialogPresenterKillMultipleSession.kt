/*
 * Runs a two-button dialog for the multiple-session error. The left button resends the stored
 * request with a force-login flag, and the server reply goes to KillSessionResponseCallback. The
 * right button reports a failure to the shared DialogActivity callback. loadRequest must run
 * before onLeftButtonClick, because request is lateinit.
 */
package dalteza

import android.app.Activity
import android.os.Bundle
import com.dalnelix.R
import com.dalnelix.pwc.activity.DialogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DialogPresenterKillMultipleSession(
    mActivity: Activity,
    mdialogView: DialogView
): KillSessionPresenter {

    private val activity: Activity = mActivity
    private val view: DialogView = mdialogView
    private lateinit var request: RequestItem

    init {
        view.setButtonLabels("Yes", "Cancel")
        val errorMessage: String = activity.getString(R.Strings.kill_multi_session_error)
        view.setMessage(errorMessage)
    }


    override fun onLeftButtonClick() {
        val server = CallServerImpl(activity, KillSessionResponseCallback())
        // The flag is added to the stored request object itself, which is then sent as a one-item
        // list.
        request.addParameter("isforcelogin","Y")
        server.callServer(arrayListOf(request))

        view.dismiss()
    }

    override fun onRightButtonClick() {
        // The failure callback runs on the main dispatcher and is then cleared, while dismiss is
        // called without waiting for it.
        GlobalScope.launch(context = Dispatchers.Main) {
            DialogActivity.callback?.onFailure("Multiple session is not allowed")
            DialogActivity.callback = null
        }
        view.dismiss()
    }

    override fun loadRequest(b: Bundle) {
        request = b.getSerializable("request") as RequestItem
    }
}
