/*
 * Immutable internal event carrying the ErrorCode of an RTC error, read through its single getter.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class RTCErrorEvent {
    private final ErrorCode errorCode;

    public RTCErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
