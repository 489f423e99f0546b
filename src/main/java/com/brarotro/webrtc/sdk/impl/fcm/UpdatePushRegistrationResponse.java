package com.brarotro.webrtc.sdk.impl.fcm;

/**
 * Response body of a token update; none of its content is read.
 */
public class UpdatePushRegistrationResponse {
}
