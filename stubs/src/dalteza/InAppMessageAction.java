/*
 * Stand-in for the action (button or image click) of a Firebase In-App Messaging message (no
 * registry serves that library), under the name the app gives it: the URL it opens.
 */
package dalteza;

public class InAppMessageAction {

    private final String url;

    public InAppMessageAction(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
