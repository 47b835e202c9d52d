/*
 * Stand-in for Firebase's FirebaseMessagingService: a plain Service whose onMessageReceived() a
 * subclass overrides. The push service is not rebuilt, so no message arrives by itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
