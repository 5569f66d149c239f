/*
 * Stand-in for the image-only message of Firebase In-App Messaging (no registry serves that
 * library), under its obfuscated name: c() is its image (a() the image's URL), f() the action of a
 * click on it.
 */
package dalteza;

public class av2 extends InAppMessage {
    private final Image image;
    private final InAppMessageAction action;

    public av2(InAppMessageMetadata campaignMetadata, Image image, InAppMessageAction action) {
        super("IMAGE_ONLY", campaignMetadata);
        this.image = image;
        this.action = action;
    }

    public Image c() {
        return image;
    }

    public InAppMessageAction f() {
        return action;
    }

    public static class Image {
        private final String imageUrl;

        public Image(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String a() {
            return imageUrl;
        }
    }
}
