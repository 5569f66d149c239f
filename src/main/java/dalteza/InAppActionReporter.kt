/*
 * Forwards each in-app message action to the router as a map of the action URL, message type,
 * campaign details and test flag.
 */
package dalteza

import java.util.HashMap

class InAppActionReporter(@JvmField val sdkMessenger: LibraryRouter) : InAppActionListener {

    override fun onAction(inAppMessage: InAppMessage, action: InAppMessageAction) {
        val url: String? = action.getUrl()
        val metadata: InAppMessageMetadata = inAppMessage.metadata

        val map: HashMap<String, Any> = HashMap()
        // Null string fields are stored as empty strings, so all five keys are always present.
        map["URL"] = url ?: ""
        map["MESSAGE_TYPE"] = inAppMessage.getMessageType() ?: ""
        map["CAMPAIGN_ID"] = metadata.getCampaignId() ?: ""
        map["CAMPAIGN_NAME"] = metadata.getCampaignName() ?: ""
        map["IS_TEST_MSG"] = metadata.isTestMessage
        sdkMessenger.onDataTransaction(5, 22, map)
    }
}
