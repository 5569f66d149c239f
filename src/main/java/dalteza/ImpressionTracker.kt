/*
 * Receives in-app message impression callbacks and forwards each one to the LibraryRouter as a
 * map. The map holds the message type, campaign id, campaign name and test flag, and sends missing
 * strings as empty text.
 */
package dalteza

import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener
import dalteza.InAppMessage

class ImpressionTracker(private val sdkMessenger: LibraryRouter) : FirebaseInAppMessagingImpressionListener {
    override fun impressionDetected(inAppMessage: InAppMessage) {

        println("Impression on message")

        val metadata = inAppMessage.campaignMetadata
        val dispResponse = hashMapOf<String, Any>()
        // Null strings become "" so that every map value is a non-null Any.
        dispResponse["MESSAGE_TYPE"] = inAppMessage.messageType ?: ""
        dispResponse["CAMPAIGN_ID"] = metadata.campaignId ?: ""
        dispResponse["CAMPAIGN_NAME"] = metadata.campaignName ?: ""
        dispResponse["IS_TEST_MSG"] = metadata.isTestMessage
        sdkMessenger.onDataTransaction(5, 23, dispResponse)
    }
}
