/*
 * Delivers the first location fix and then stops. onLocationChanged passes the fix to the callback
 * and then unregisters this listener from the given LocationManager. Provider and status events
 * are ignored.
 */
package dalteza

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

class SingleLocationListener(
        var callback: ((Location?) -> Unit),
        var locationManager : LocationManager
    ): LocationListener {

    override fun onLocationChanged(location: Location?) {
        // Called when a new location is found.

        // Remove the listener you previously added
        callback(location);
        // Removal comes after the callback, so if the callback throws, the listener stays
        // registered.
        locationManager.removeUpdates(this);
    }

    override fun onProviderDisabled(provider: String?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
