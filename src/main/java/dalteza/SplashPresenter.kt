package dalteza

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The splash screen's checks and its start-up steps (SplashActivity).
 */
interface SplashPresenter {
    /** True when the launch intent lacks the credentials that a validated launch needs. */
    fun hasMissingCredentials(intent: Intent?): Boolean

    fun isDeviceRooted(context: Context): Boolean

    fun isAppIntegral(context: Context): Boolean

    /**
     * True when the screen can go on at once. Otherwise it registers the device or asks for the
     * permissions (request code 1) and the screen goes on from there.
     */
    fun proceedWhenReady(): Boolean

    /** The configuration is synced. */
    fun onApiReady(activity: Activity)
}
