/*
 * Handles the outcome of a location-settings check. On success it calls onSuccess with null. When
 * the user must resolve the settings, it hands the pending work and both callbacks to the
 * presenter and opens the system resolution dialog. If that dialog cannot be sent, it logs a
 * warning and reports the failure.
 */
package dalteza

import android.content.IntentSender
import com.google.android.gms.common.api.Result as ApiResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl

class LocationSettingsCallback<R : ApiResult> : ResultCallback<LocationSettingsResult> {
    val onSuccess: ((String?) -> Unit)?
    val presenter: FormViewPresenterImpl
    val params: Params
    val onFailure: ((String?) -> Unit)?

    constructor(onSuccess: ((String?) -> Unit)?, presenter: FormViewPresenterImpl, params: Params, onFailure: ((String?) -> Unit)?) {
        this.onSuccess = onSuccess
        this.presenter = presenter
        this.params = params
        this.onFailure = onFailure
    }

    override fun onResult(it: LocationSettingsResult) {
        val status = it.status
        // Any status code other than these two falls through, and neither callback is invoked.
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> {
                onSuccess?.invoke(null)
            }
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                // This runs before startResolutionForResult, so the pending task is registered
                // even if launching the dialog then throws.
                presenter.setPendingLocationTask(params, presenter, onSuccess, onFailure)
                // This uses request code 1. params.activity must be non-null, or the !! throws an
                // exception that this catch does not handle.
                status.startResolutionForResult(params.activity!!, 1)
            } catch (e: IntentSender.SendIntentException) {
                Logger.logWarning("REQUEST_SERVICE_LOCATION", "PendingIntent unable to execute request.")
                e.printStackTrace()
                onFailure?.invoke("Unable to request location")
            }
        }
    }
}
