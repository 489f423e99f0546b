/*
 * Immutable event carrying the ErrorCode given with a hangup. The code is stored unchecked and may
 * be null.
 */
package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class CallHangupEvent {

    private final ErrorCode errorCode;

    public CallHangupEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
