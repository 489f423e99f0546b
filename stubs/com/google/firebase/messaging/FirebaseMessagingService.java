// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, served only as an AAR
// that needs a Firebase project): an Android Service whose onNewToken Firebase calls with a refreshed device token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with the device's new token; does nothing unless overridden. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
