/*
 * Stand-in for the click listener of Firebase In-App Messaging (no registry serves that library),
 * under the name the app gives it.
 */
package dalteza;

public interface InAppActionListener {
    void onAction(InAppMessage inAppMessage, InAppMessageAction action);
}
