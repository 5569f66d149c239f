/*
 * Wraps a lazily created FirebaseAnalytics instance so callers can set user identity and
 * properties, log events and record screens without holding the analytics object themselves.
 * Screen names are recorded only when AppConstants.ENABLE_SCREEN_TRACKING is exactly "Y", compared
 * case-sensitively.
 */
package dalteza

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import dataon.decimal.CopApplication

object AnalyticsTracker {
    val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(CopApplication.getInstance()) }
    fun setUserProperty( propertyName: String, propertyValue: String) { analytics.setUserProperty(propertyName, propertyValue) }
    fun setUserId( userId: String) { analytics.setUserId(userId) }
    fun setScreenName( cxt: Activity?, screenName: String) {
        if (AppConstants.ENABLE_SCREEN_TRACKING.equals("Y", ignoreCase = false)) {
            analytics.setCurrentScreen(cxt!!, screenName, null)
        }
    }
    fun logEvent( event_type: String, keyValueBundle: Bundle) { analytics.logEvent(event_type, keyValueBundle) }
    fun setAnalyticsEnabled( enable: String) {
        // Only the exact string "Y" enables collection; "y", "N" or anything else turns it off.
        analytics.setAnalyticsCollectionEnabled(enable.equals("Y"))
    }
}
