/*
 * Immutable error event holding one ErrorCode. Every listener here that has an onError takes this
 * type.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class ErrorEvent {

    private final ErrorCode errorCode;

    public ErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
