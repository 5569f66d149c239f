package dataon.decimal.view.Presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import dalteza.AppContainer
import dalteza.AppUtils
import dalteza.AppUtils2
import dalteza.NotifyUtils
import dalteza.SplashPresenter
import dataon.decimal.Api.APIV2
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.R
import dataon.decimal.view.activity.SplashActivity
import java.io.File

/**
 * The splash screen's checks, and its start: the device is registered with the server
 * (APIV2.syncWithServer: registration, properties, sync configuration) before the configuration
 * sync of SplashActivity.checkConnectionAndProceed, which needs the sync configuration.
 */
class SplashPresenterImpl(private val activity: SplashActivity) : SplashPresenter {

    override fun hasMissingCredentials(intent: Intent?): Boolean {
        return intent?.extras == null || intent.extras!!.isEmpty
    }

    override fun isDeviceRooted(context: Context): Boolean {
        if (Build.TAGS?.contains("test-keys") == true) return true
        return SU_PATHS.any { File(it).exists() }
    }

    override fun isAppIntegral(context: Context): Boolean {
        return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0
    }

    override fun proceedWhenReady(): Boolean {
        if (!isRegistered() && AppUtils2.isNetworkAvailable(activity)) {
            APIV2.syncWithServer(activity, {
                if (proceedWhenReady()) {
                    activity.loadPreSplashConfig()
                    activity.checkConnectionAndProceed()
                    CopManager.startLocationUtils(activity)
                }
            }, { message ->
                activity.statusMessage = message
                NotifyUtils.showSnackbar(activity, activity.findViewById(R.id.ll_splash), message)
            })
            return false
        }
        val missing = PERMISSIONS.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 1)
        return false
    }

    override fun onApiReady(activity: Activity) {
        AppUtils.hideProgress()
    }

    /** The sync configuration that registration brings is stored. */
    private fun isRegistered(): Boolean {
        val container = AppContainer.getInstance(activity)
        if (container.syncGroups == null) container.loadConfiguration()
        return container.syncGroups != null
    }

    private companion object {
        val PERMISSIONS = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val SU_PATHS = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
    }
}
