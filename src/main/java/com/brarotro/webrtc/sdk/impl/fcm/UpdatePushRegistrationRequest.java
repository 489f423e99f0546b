/*
 * Immutable JSON body for the token-update PUT. It pairs the token last stored on the device with
 * its replacement, and Gson serializes it from the two fields.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

public class UpdatePushRegistrationRequest {

    private final String oldDeviceToken;
    private final String newDeviceToken;

    public UpdatePushRegistrationRequest(String oldDeviceToken, String newDeviceToken) {
        this.oldDeviceToken = oldDeviceToken;
        this.newDeviceToken = newDeviceToken;
    }

    public String getNewDeviceToken() {
        return newDeviceToken;
    }

    public String getOldDeviceToken() {
        return oldDeviceToken;
    }
}
