/*
 * Relogin presenter for fingerprint flows. A refresh reports status 16 with the no-fingerprint
 * message, and a dismiss reports status 11 with the below-Marshmallow message; the activity is
 * passed as both the second and third argument to the base presenter.
 */
package dalteza

import android.app.Activity
import dataon.decimal.jsfconnectorapp.connector_prod.R

class FingerprintReloginPresenter (reloginView: ReloginView, activity: Activity) : ReloginPresenter(reloginView,
    activity, activity) {

    override fun onRefresh() {
        reloginView.handleStatusCode(16, activity.getString(R.string.no_finger_print_found))
    }

    override fun onDismiss() {
        reloginView.handleStatusCode(11, activity.getString(R.string.below_marshmallow))
    }

    companion object
}
