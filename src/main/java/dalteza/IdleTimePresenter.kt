package dalteza

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dalnelix.pwc.model.PWCClinentImpl

/**
 * Dialog type 1, a newer app version (APPLICATION_VERSION, ANDROID_APK_URL,
 * IS_VERSION_UPGRADE_MANDATORY): "Update" opens the APK URL; "Later" is offered only when the
 * upgrade is not mandatory, and goes on with the calls that the dialog held back (PWCClinentImpl.later).
 */
class IdleTimePresenter(private val activity: Activity, private val view: DialogView) : KillSessionPresenter {
    private var apkUrl: String? = null
    private var version: String? = null

    override fun setData(bundle: Bundle) {
        apkUrl = bundle.getString("ANDROID_APK_URL")
        version = bundle.getString("APPLICATION_VERSION")
        view.showMessage("A newer version ${version ?: ""} of the app is available.")
        val mandatory = bundle.getString("IS_VERSION_UPGRADE_MANDATORY") == "Y"
        view.showButtons(if (mandatory) "" else "Later", "Update")
    }

    override fun onLeftButtonClick() {
        view.close()
        PWCClinentImpl.later(version)
    }

    override fun onRightButtonClick() {
        apkUrl?.takeIf { it.isNotEmpty() }?.let {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        }
        view.close()
    }
}
