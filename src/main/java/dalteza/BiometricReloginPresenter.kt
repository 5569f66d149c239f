package dalteza

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import dataon.decimal.jsfconnectorapp.connector_prod.R

/**
 * The relogin presenter from API 23: the screen-lock button and the automatic unlock both ask for
 * the device credential when the lock screen is secure (or offline login may open the dashboard);
 * otherwise the view gets code 16 with the no-fingerprint text.
 */
class BiometricReloginPresenter(reloginView: ReloginView, activity: Activity) : ReloginPresenter(reloginView,
    activity, activity) {

    override fun onRefresh() = unlock()

    override fun onDismiss() = unlock()

    private fun unlock() {
        val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        if (keyguardManager?.isKeyguardSecure == true || BuildConfig.OFFLINE_ACCESS_ENABLED)
            reloginView.requestDeviceCredential(true)
        else
            reloginView.handleStatusCode(16, activity.getString(R.string.no_finger_print_found))
    }
}
