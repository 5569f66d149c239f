/*
 * Stand-in for Firebase In-App Messaging (no registry serves that library), with the members the
 * app calls under their obfuscated names: a(listener) registers a click or impression listener,
 * a(eventName) triggers an event. No campaign server can be reached here, so no campaign is ever
 * fetched and a triggered event displays nothing; suppression and listeners are kept as set.
 */
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

import dalteza.InAppActionListener;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private final List<InAppActionListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();
    private boolean messagesSuppressed;

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public void a(InAppActionListener listener) {
        clickListeners.add(listener);
    }

    public void a(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    /** Triggers the event: with no campaigns fetched, no message matches it and none is shown. */
    public void a(String eventName) {
    }
}
