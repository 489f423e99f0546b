// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, served only as an AAR
// that needs a Firebase project): getInstance().getToken() only. The device token is a random UUID made
// once and kept for the life of the install's process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String DEVICE_TOKEN = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(DEVICE_TOKEN);
    }
}
