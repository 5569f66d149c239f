package dataon.decimal.Utility

import android.app.Service
import android.content.Intent
import android.os.IBinder
import dataon.decimal.Model.Manager.CopManager

/**
 * Started by the splash screen (location permission granted) and by LocationJobService: starts
 * the location updates of CopManager's tracker.
 */
class LocationService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        CopManager.startLocationUtils(applicationContext)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
