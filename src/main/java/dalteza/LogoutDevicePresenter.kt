package dalteza

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Dialog type 3, the session expired: "OK" restarts the app at its launcher screen.
 */
class LogoutDevicePresenter(private val activity: Activity, private val view: DialogView) : KillSessionPresenter {

    override fun setData(bundle: Bundle) {
        view.showMessage(bundle.getString("message") ?: "")
        view.showButtons("", "OK")
    }

    override fun onLeftButtonClick() {
        view.close()
    }

    override fun onRightButtonClick() {
        activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(it)
        }
        view.close()
    }
}
