/*
 * Keeps the latest device location and supplies fixes either continuously or once. startUpdates
 * uses the fused provider when Google Play services report success and the platform
 * LocationManager otherwise. Both paths require CopManager.checkLocationPermission to pass and
 * store each fix through setLocation into lastLocation, which getLocation returns. providerMode
 * and isTracking record which path started, so stopUpdates can remove the matching listener.
 * requestLocation answers one query: from the cached fix if there is one, otherwise through a
 * settings check followed by a single fused update, or through a one-shot platform listener.
 */
package dalteza

import android.app.Activity
import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult

import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.LocationJobService
import dataon.decimal.Utility.Logger

class LocationTracker(private val mContext : Context) : GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    //Concrete Classes
    private val apiClient: GoogleApiClient
    /**
     * Built on first access from the application context, not from mContext itself.
     */
    private val locationProvider: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(mContext.applicationContext)
    }
    /**
     * Set only after a start method passes the permission check; stopUpdates reads it to decide
     * which listener to remove.
     */
    private var providerMode : Int = 0//0:Fused, 1:Platform
    private var lastLocation : Location? = null
    /**
     * Guards stopUpdates, so calling it twice or before any start does nothing.
     */
    private var isTracking: Boolean = false

    init {
            apiClient = GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build()
    }

    /**
     * Registered by startFusedUpdates and removed by stopUpdates; removal needs this same
     * instance, so it lives in a field.
     */
    private val fusedCallback : LocationCallback  = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // A null result is ignored and the cached location stays as it was.
            locationResult ?: return
            val lastLocation: Location? = locationResult.lastLocation
            if (lastLocation != null) {
                setLocation(lastLocation)
                Logger.logWarning(TAG, "location update "
                        + lastLocation.latitude
                        + " and "
                        + lastLocation.longitude)
            }
        }

        override fun onLocationAvailability(p0: LocationAvailability?) {
        }
    }

    /**
     * Platform counterpart of fusedCallback; stopUpdates removes this same instance from
     * LocationManager.
     */
    private val platformListener : LocationListener = object : LocationListener{
        override fun onLocationChanged(location: Location?) {
            if (location != null) {
                setLocation(location)
                Logger.logWarning(TAG, "location update "
                        + location.latitude
                        + " and "
                        + location.longitude)
            }
        }

        override fun onProviderDisabled(provider: String?) {
        }

        override fun onProviderEnabled(provider: String?) {
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }
    }

    fun getContext(): Context {
        return mContext
    }

    fun getLocation() : Location? {
        return lastLocation
    }
    //Fused Callbacks
    override fun onConnected(p0: Bundle?) {
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    /**
     * Fetches last know location and starts updates for data
     */
    fun startFusedUpdates(){
        // Without permission nothing starts and isTracking stays false, so a later stopUpdates
        // does nothing.
        if(CopManager.checkLocationPermission(mContext)) {
            if(!apiClient.isConnected) apiClient.connect()
            // Seeds lastLocation from the provider's cached fix when the task succeeds; a null fix
            // is stored as null.
            locationProvider.lastLocation?.addOnSuccessListener { location: Location? ->
                // Got last known location. In some rare situations this can be null.
                setLocation(location)
            }
            // Units are milliseconds and meters: 600000 ms gives a 10-minute interval, 5*60*1000 =
            // 300000 ms allows at most one delivery every 5 minutes, and a fix must move 1000 m
            // before it is reported.
            val fusedLocationRequest: LocationRequest = LocationRequest().apply {
                interval = 600000
                fastestInterval = 5*60*1000
                smallestDisplacement = 1000F // meters
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            }
            locationProvider.requestLocationUpdates(fusedLocationRequest,
                    fusedCallback, null)
            // Recording mode 0 here makes stopUpdates remove fusedCallback and disconnect
            // apiClient.
            isTracking = true
            providerMode = 0
        }
    }

    fun startPlatformUpdates(){
        if(CopManager.checkLocationPermission(mContext)) {
            // Utils registers platformListener; stopUpdates removes that listener directly from
            // LocationManager.
            Utils.requestLocationUpdates(mContext, platformListener, "Y")
            isTracking = true
            providerMode = 1
        }
    }

    fun startUpdates(){
        // Example: on a device without Play services the check returns false and the platform
        // listener is used.
        if (isPlayServicesAvailable())
            startFusedUpdates()
        else
            startPlatformUpdates()
    }

    fun stopUpdates(){
        if(isTracking) {
            // Mode 0 is the fused path; any other value is the platform path.
            if (providerMode == 0){
                locationProvider.removeLocationUpdates(fusedCallback)
                if(apiClient.isConnected)
                    apiClient.disconnect()
            } else {
                val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                locationManager.removeUpdates(platformListener)
            }
            isTracking = false
        }
    }

    /**
     * Sets the variable with location data
     * @param location Location Object set to globally
     */
    fun setLocation(location: Location?) {
        // Null is accepted and clears the cache, so the next requestLocation call makes a fresh
        // request.
        lastLocation = location
    }

    /**
     * Method to check if Google Play Services is available on current device
     * @return true if Google Play Services is available
     */
    fun isPlayServicesAvailable(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(mContext)
        // Any result other than SUCCESS counts as unavailable, including cases where Play services
        // need an update.
        if (result != ConnectionResult.SUCCESS) {
            return false
        }
        return true
    }

    /**
     * Requests for the location
     * @param locationCallback
     */
    fun requestLocation(activity: Activity, resolutionHandler: ()->Unit, locationCallback: (Location?) -> Unit) {
        // A cached fix takes priority: the callback runs synchronously and there is no settings
        // check or request.
        if (lastLocation != null) {
            locationCallback(lastLocation);
        } else if(isPlayServicesAvailable()) {
            // Asks for a single update (numUpdates = 1), preferably every 1000 ms and never faster
            // than every 500 ms.
            val mLocationRequest = LocationRequest.create().apply {
                numUpdates = 1
                interval = 1000
                fastestInterval = 500
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            }
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(mLocationRequest)
            // Checks whether the device settings satisfy the request before any update is asked
            // for; the answer arrives in the result callback.
            val result: PendingResult<LocationSettingsResult> = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
            result.setResultCallback { result ->
                val status = result.getStatus()
                // Status codes other than SUCCESS and RESOLUTION_REQUIRED match no branch, so
                // locationCallback is not called on those paths.
                when (status.getStatusCode()) {
                    CommonStatusCodes.SUCCESS -> {
                        if (!apiClient.isConnected()) apiClient.connect()
                        // The update goes to a new callback that is kept in no field and is
                        // separate from fusedCallback; it passes the fix, which may be null,
                        // straight to locationCallback without calling setLocation, so
                        // lastLocation is not updated on this path.
                        locationProvider.requestLocationUpdates(
                                mLocationRequest,
                                object : LocationCallback() {
                                    override fun onLocationResult(result: LocationResult?) {
                                        locationCallback(result?.lastLocation)
                                    }
                                },null)
                    }
                    // resolutionHandler runs before the dialog opens; the outcome returns to the
                    // activity with request code 1, and locationCallback is called (with null)
                    // on this path only if the dialog cannot be opened.
                    CommonStatusCodes.RESOLUTION_REQUIRED ->  try {
                        resolutionHandler()
                        status.startResolutionForResult(activity, 1)
                    } catch (e: IntentSender.SendIntentException) {
                        locationCallback(null)
                    }
                }
            }
        }
        else{
            // Used when Play services are unavailable: a one-shot request through the platform
            // provider.
            val locationManager: LocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // getting GPS status
            val isGPSEnabled: Boolean = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

            // Example: GPS disabled gives NETWORK_PROVIDER, and GPS enabled gives GPS_PROVIDER.
            val mProvider: String = if (!isGPSEnabled) {
                LocationManager.NETWORK_PROVIDER
            } else
                LocationManager.GPS_PROVIDER

            // Define a listener that responds to location updates
            val locationListener: SingleLocationListener = SingleLocationListener(locationCallback,locationManager)

            // Register the listener with the Location Manager to receive location updates
            locationManager!!.requestLocationUpdates(mProvider, 100L, 0.toFloat(), locationListener)
        }
    }

    /**
     * Prepares a job for LocationJobService; the job is not scheduled here
     * @param context
     */

    fun scheduleLocationJob(context : Context){
        // The builder uses job id 0, a minimum latency of 5*1000 = 5000 ms and an override
        // deadline of 10*1000 = 10000 ms.
        val componentName = ComponentName(context, LocationJobService::class.java)
        val jobInfo = JobInfo.Builder(0, componentName)
        jobInfo.setMinimumLatency((5*1000).toLong())
        jobInfo.setOverrideDeadline(((10*1000).toLong()))
    }
    companion object {
        /**
         * Log tag used by both update listeners.
         */
        var TAG: String = "LocationUtil"
    }

}
