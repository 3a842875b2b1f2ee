// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase can't be had here):
// a Service that hands each started intent to onMessageReceived, and an intent with the action
// NEW_TOKEN to onNewToken with a token made on this machine, kept for the process.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.UUID;

public abstract class FirebaseMessagingService extends Service {
    private static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String TOKEN = UUID.randomUUID().toString();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(TOKEN);
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
