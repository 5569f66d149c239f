/*
 * Provides empty handlers for navigation, result, message, custom and extra-callback events, so a
 * subclass can override just the ones it needs.
 */
package dalteza;

import android.net.Uri;
import android.os.Bundle;

public class NavigationCallback {

    public void onNavigationEvent(int navigationEvent, Uri url, boolean external, Bundle extras) {
    }

    public void onNavigationResult(int resultCode, Bundle resultData) {
    }

    public void onMessageReceived(Bundle data) {
    }

    public void onCustomEvent(String eventName, Bundle data) {
    }

    public void onExtraCallback(String callbackName, Bundle data) {
    }
}
