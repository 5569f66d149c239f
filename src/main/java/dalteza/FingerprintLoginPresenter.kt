/*
 * Picks which message the login view shows when it appears, based on the device's API level,
 * lock-screen security and fingerprint readiness. On API 23 and above it queries the keyguard and
 * fingerprint system services. Below that it shows a string resource. Hide and dismiss do nothing.
 */
package dalteza

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build

import dataon.decimal.jsfconnectorapp.connector_prod.R

class FingerprintLoginPresenter(loginView: LoginView, activity: Activity) :
    BaseLoginPresenter(loginView, activity, activity) {

    override fun onShow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keyguardManager = (activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?)?.isKeyguardSecure
                ?: false

            val fingerprintManager =
                activity.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
            val fingerKeys = if (fingerprintManager != null)
                fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
            else
                false

            // Any one of these is enough for code 21: enrolled fingerprint hardware, a secure lock
            // screen, or the OFFLINE_ACCESS_ENABLED build flag. A missing system service counts as
            // false.
            if (fingerKeys || keyguardManager || BuildConfig.OFFLINE_ACCESS_ENABLED) {
                loginView.showMessage(21, "")
            } else {
                if (!fingerKeys && !keyguardManager) loginView.showMessage(
                    22, ""
                )
            }
        } else {
            loginView.showMessage(11, activity.getString(R.string.below_marshmallow))
        }
    }

    override fun onHide() {}

    override fun onDismiss() {}
}
