// Stand-in for Firebase Cloud Messaging's service base class. Google's push service is not rebuilt
// here; the app's subclass runs as a plain Service and a test hands it messages and tokens directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
