package dalteza

import android.app.Activity
import android.widget.Toast
import dataon.decimal.R

/**
 * Tells the user of a screen built on BaseDrawerActivity that the connection was lost or is back.
 */
object NetworkStatusHelper {
    @JvmStatic
    fun updateStatus(activity: Activity, isConnected: Boolean) {
        val text = if (isConnected) R.string.internet_connection else R.string.no_internet_connection
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }
}
