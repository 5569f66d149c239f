/*
 * Hides where a Notification.Builder comes from behind one factory method.
 */
package dalteza;

import android.app.Notification;

public interface NotificationBuilderProvider {
  Notification.Builder createNotificationBuilder();
}
