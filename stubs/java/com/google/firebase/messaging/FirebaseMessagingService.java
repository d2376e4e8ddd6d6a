package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's service base class (the library is not served here): a plain
 * service whose two callbacks do nothing. Whoever plays Firebase (a test) creates the app's
 * subclass and calls onNewToken with a token and onMessageReceived with a RemoteMessage.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
