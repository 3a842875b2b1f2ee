// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase can't be had here): the
// push token is one made on this machine, kept for the process (the one FirebaseMessagingService
// hands to onNewToken).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new Task<>(FirebaseMessagingService.TOKEN);
    }
}
