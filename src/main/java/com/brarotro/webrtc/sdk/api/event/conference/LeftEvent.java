/*
 * Immutable event carrying the ErrorCode given on leaving. It is stored as given and may be null.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class LeftEvent {

    private final ErrorCode errorCode;

    public LeftEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
