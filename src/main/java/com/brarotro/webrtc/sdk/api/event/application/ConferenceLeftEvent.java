/*
 * Immutable event carrying the ErrorCode given when a conference is left. The constructor accepts
 * any value, including null.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class ConferenceLeftEvent {

    private final ErrorCode errorCode;

    public ConferenceLeftEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
