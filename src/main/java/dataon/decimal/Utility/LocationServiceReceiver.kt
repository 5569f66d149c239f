/*
 * Schedules the location job whenever this broadcast arrives; nothing happens while the shared
 * location helper is null.
 */
package dataon.decimal.Utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dataon.decimal.Model.Manager.CopManager

class LocationServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        CopManager.mLocationUtil?.scheduleLocationJob(context)
    }
}
