/*
 * Connects Firebase In-App Messaging to a LibraryRouter. initialize registers two objects built
 * around that router, setEnabled turns message display on or off, and triggerEvent passes an event
 * name on. Callers supply untyped maps, so a missing or wrongly typed key fails at a cast.
 */
package dalteza

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.inappmessaging.FirebaseInAppMessaging

class InAppMessagingBridge(
    private val sdkMessenger: LibraryRouter
) {

    fun setEnabled(dataMap: HashMap<String, Any>) {
        // A missing or non-Boolean ENABLED value throws at this cast; false suppresses messages.
        val isEnabled = dataMap["ENABLED"] as Boolean
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(!isEnabled)
    }

    fun initialize(initDataMap: HashMap<String, Any>) {
        // The init data has to carry the hosting activity
        val activity = initDataMap["ACTIVITY"] as AppCompatActivity
        val instanceID = FirebaseInstanceId.getInstance()
        instanceID.id
        val instanceID1 = FirebaseInstanceId.getInstance()
        val msg: String = "Id = " + instanceID1.id

        FirebaseInAppMessaging.getInstance().a(InAppActionReporter(sdkMessenger))
        FirebaseInAppMessaging.getInstance().a(ImpressionTracker(sdkMessenger))
    }

    fun triggerEvent(dataMap: HashMap<String, Any>) {
        val msg: String = "Event Name " + dataMap["EVENT_NAME"]
        // A missing EVENT_NAME does not throw: toString on null yields the text "null", which is
        // passed on.
        FirebaseInAppMessaging.getInstance().a(dataMap["EVENT_NAME"].toString())
    }

}
