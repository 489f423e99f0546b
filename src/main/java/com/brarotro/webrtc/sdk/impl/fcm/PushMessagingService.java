package com.brarotro.webrtc.sdk.impl.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase's messaging service: a refreshed device token moves the push registration to it.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushRegistrationService.updatePushRegistration(getApplicationContext(), token);
    }
}
