/*
 * Stand-in for the campaign data of a Firebase In-App Messaging message (no registry serves that
 * library), under the name the app gives it.
 */
package dalteza;

public class InAppMessageMetadata {

    private final String campaignId;
    private final String campaignName;
    private final boolean testMessage;

    public InAppMessageMetadata(String campaignId, String campaignName, boolean testMessage) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
        this.testMessage = testMessage;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public boolean isTestMessage() {
        return testMessage;
    }
}
