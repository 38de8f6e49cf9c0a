/*
 * Stand-in for Firebase Cloud Messaging's service, a push delivery service that is not served
 * here. A plain Android service: push messages reach onMessageReceived only when something hands
 * them in (the tests do).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
