/*
 * Immutable event whose only data is an ErrorCode, exposed as getReason rather than getErrorCode.
 */
package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class CallErrorEvent {

    private final ErrorCode reason;

    public CallErrorEvent(ErrorCode reason) {
        this.reason = reason;
    }

    public ErrorCode getReason() {
        return reason;
    }
}
