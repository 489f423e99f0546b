package com.brarotro.webrtc.sdk.impl.fcm;

/**
 * Request body for registering a device token for push.
 */
public class SavePushRegistrationRequest {

    private final String deviceToken;

    public SavePushRegistrationRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
