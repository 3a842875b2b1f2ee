// Stand-in for androidx.core.app.NotificationCompat (androidx can't be had here): Builder and the
// big-text style (c_2) over android.app.Notification.Builder. Builder: u = setSmallIcon,
// k = setContentTitle, j = setContentText, A = setWhen, x = setTicker, f = setAutoCancel,
// i = setContentIntent, b = build; c_2: i = setBigContentTitle, h = bigText.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
    public abstract static class Style {
        abstract Notification.Style platformStyle();
    }

    public static class c_2 extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c_2() {
        }

        public c_2 i(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public c_2 h(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style platformStyle() {
            return style;
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder u(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder A(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder x(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style.platformStyle());
            return this;
        }

        public Builder f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
