package notification;

import android.app.NotificationChannel;

/**
 * Builds the notification channel that push messages are posted on.
 */
public class ChannelBuilder {
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
