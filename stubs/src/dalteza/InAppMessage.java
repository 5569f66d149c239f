/*
 * Stand-in for the message model of Firebase In-App Messaging (no registry serves that library),
 * under the name the app gives it: its type and campaign data, as the app's listeners read them.
 */
package dalteza;

import com.google.firebase.inappmessaging.model.MessageType;

public class InAppMessage {

    private final String messageType;
    private final InAppMessageMetadata campaignMetadata;

    public InAppMessage(String messageType, InAppMessageMetadata campaignMetadata) {
        this.messageType = messageType;
        this.campaignMetadata = campaignMetadata;
    }

    public String getMessageType() {
        return messageType;
    }

    public InAppMessageMetadata getCampaignMetadata() {
        return campaignMetadata;
    }

    public InAppMessageMetadata getMetadata() {
        return campaignMetadata;
    }

    /** The type as the display reads it: image-only or another. */
    public MessageType e() {
        return "IMAGE_ONLY".equals(messageType) ? MessageType.IMAGE_ONLY : MessageType.UNSUPPORTED;
    }
}
