/*
 * Handles Firebase Cloud Messaging for the app. An incoming message that has both a notification
 * part and a "typ" data entry is shown as a system notification that opens SplashScreen. The same
 * message is also broadcast inside the app with its type, data and badge value. When Firebase
 * issues a new token, it is encoded and sent to the web client API, but only while a session token
 * exists and the session is logged in. Notifications use one high-importance channel, which is
 * created on first use on Android 8 and later.
 */
package dortavel.randstad.com.dortavel.push_service;

import notification.ChannelBuilder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.SplashScreen;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCRegisterWebclientPushV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import app.callbacks.ReadyCallback;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channels exist only from API 26. The id checked and created here must match the one given to
     * NotificationCompat.Builder in showNotification, or the notification cannot be posted on
     * those versions. The lookup keeps repeated calls from creating the channel again.
     */
    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel("fcm_fallback_notification_channel") == null) {
                notificationManager.createNotificationChannel(
                        ChannelBuilder.create(
                                "fcm_fallback_notification_channel",
                                getString(R.string.notification_channel_name),
                                NotificationManager.IMPORTANCE_HIGH
                        )
                );
            }
        }
    }

    private void showNotification(String title, String message, String type, String data) {
        // The current time, cut down to an int, is both the PendingIntent request code and the
        // notification id. Each notification therefore gets its own tap intent and does not
        // replace an earlier one, unless two are built in the same millisecond.
        int uniqueInt = (int) System.currentTimeMillis();
        Context context = this;

        // Tapping opens SplashScreen with the push type and the optional data as extras. CLEAR_TOP
        // removes activities that sit above an existing SplashScreen.
        Intent resultIntent = new Intent(context, SplashScreen.class);
        resultIntent.putExtra("typ", type);
        if (data != null) {
            resultIntent.putExtra("data", (String)data);
        }
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                uniqueInt, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        // Runs before the builder is created, so the channel exists when notify posts to it.
        ensureNotificationChannel();

        NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle();
        mStyle.setBigContentTitle((String)title);
        mStyle.bigText((String)message);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "fcm_fallback_notification_channel")
                .setSmallIcon(R.drawable.ic_small_icon)
                .setContentTitle((String)title)
                .setContentText((String)message)
                .setWhen(System.currentTimeMillis())
                .setTicker((String)title)
                .setStyle(mStyle)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(uniqueInt, mBuilder.build());
    }

    /**
     * The token is registered only when the session holds a non-empty server token and reports
     * being logged in. Otherwise it is not sent from here.
     */
    private void registerPushIfLoggedIn(String token) {
        ThisApplication global = (ThisApplication) this.getApplication();
        if (!ThisApplication.sessionData.getToken().equals("") && ThisApplication.sessionData.isLoggedIn()) {
            registerPushToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Data-only messages have no notification part, so they are ignored completely, including
        // the broadcast.
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            Map<String, String> params = message.getData();
            String title = notification.getTitle();
            String messageBody = notification.getBody();

            // A message without a "typ" entry shows nothing and broadcasts nothing. "data" is
            // optional and is passed as null when it is absent.
            if (!params.isEmpty() && params.containsKey("typ")) {
                if (params.containsKey("data")) {
                    showNotification(title, messageBody, (String)params.get("typ"), (String)params.get("data"));
                } else {
                    showNotification(title, messageBody, (String)params.get("typ"), null);
                }

                // The broadcast lets running app components react to the push. The "zbdg" value is
                // copied to "zBadges" unchanged, so it is null when the message has no such entry.
                Intent pushIntent = new Intent("mein_randstad.PUSH_RECIEVER");
                pushIntent.putExtra("typ", (String)params.get("typ"));
                if (params.containsKey("data")) {
                    pushIntent.putExtra("data", (String)params.get("data"));
                }
                pushIntent.putExtra("zBadges", (String)params.get("zbdg"));
                this.sendBroadcast(pushIntent);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this when the device token is created or rotated.
        super.onNewToken(token);
        registerPushIfLoggedIn(token);
    }

    public void registerPushToken(String token) {
        String pushID = token;
        // An empty token stays empty through both encoding steps, so PushId is sent as an empty
        // string. Otherwise token T becomes "base64:" + enc(T).
        if (token.isEmpty()) {
            pushID = "";
        } else {
            pushID = "base64:" + AppUtils.base64UrlEncode(token);
        }

        String userAgentString = SessionUtils.buildUserAgent((ThisApplication) this.getApplication());

        // The already prefixed push id is encoded a second time before it is sent
        String pushIDb64;
        if (!pushID.isEmpty()) {
            pushIDb64 = "base64:" + AppUtils.base64UrlEncode(pushID);
        } else {
            pushIDb64 = pushID;
        }

        cWCRegisterWebclientPushV2Request registrationInfo = new cWCRegisterWebclientPushV2Request((Context)this);
        registrationInfo.SessionID = ThisApplication.sessionData.getToken();
        registrationInfo.DeviceInfo = userAgentString;
        registrationInfo.PushId = pushIDb64;

        // The request goes to the register endpoint as encrypted form parameters. The callback
        // ignores the response, so a failed registration is not retried here.
        SessionUtils.postForm((Context)this, '/' + "Api/WebClient/V1/" + "RegisterWebclientPushV2?", SessionUtils.buildEncryptedParams(this, registrationInfo), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
            }
        });
    }
}
