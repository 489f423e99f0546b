/*
 * Immutable result of enabling push notifications: a Status and a free-text message. Both are
 * stored as given, without checks.
 */
package com.brarotro.webrtc.sdk.api.event.rtc;

import com.brarotro.webrtc.sdk.api.Status;

public class EnablePushNotificationResult {

    private final Status status;
    private final String message;

    public EnablePushNotificationResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
