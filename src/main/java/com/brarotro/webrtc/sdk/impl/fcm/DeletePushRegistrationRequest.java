package com.brarotro.webrtc.sdk.impl.fcm;

/**
 * Request body for unregistering a device token from push.
 */
public class DeletePushRegistrationRequest {

    private final String deviceToken;

    public DeletePushRegistrationRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
