/*
 * Callback contract for location updates with nullable latitude and longitude, plus provider
 * status, enable and disable events.
 */
package dalteza

import android.os.Bundle

interface LocationUpdateListener {
    fun onLocationChanged(latitude: Double?, longitude: Double?)
    fun onStatusChanged(provider: String?, status: Int, extras: Bundle?)
    fun onProviderEnabled(provider: String?)
    fun onProviderDisabled(provider: String?)
}
