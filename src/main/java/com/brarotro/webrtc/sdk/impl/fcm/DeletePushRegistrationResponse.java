package com.brarotro.webrtc.sdk.impl.fcm;

/**
 * Response body of an unregistration, for example {"unregistered": true}.
 */
public class DeletePushRegistrationResponse {

    private boolean unregistered;

    public boolean getUnregistered() {
        return unregistered;
    }
}
