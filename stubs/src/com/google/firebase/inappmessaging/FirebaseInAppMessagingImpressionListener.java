/*
 * Stand-in for Firebase In-App Messaging's impression listener (no registry serves that library).
 */
package com.google.firebase.inappmessaging;

import dalteza.InAppMessage;

public interface FirebaseInAppMessagingImpressionListener {
    void impressionDetected(InAppMessage inAppMessage);
}
