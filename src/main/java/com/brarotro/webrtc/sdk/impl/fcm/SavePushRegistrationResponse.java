package com.brarotro.webrtc.sdk.impl.fcm;

/**
 * Response body of a registration; none of its content is read.
 */
public class SavePushRegistrationResponse {
}
