/*
 * Immutable event carrying the ErrorCode given when a room is left. It may be null.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class RoomLeftEvent {

    private final ErrorCode errorCode;

    public RoomLeftEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
