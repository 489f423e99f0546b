/*
 * Checked exception that tags a failed action with an ErrorCode and can optionally keep the
 * underlying cause.
 */
package com.brarotro.webrtc.sdk.api.exception;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class ActionFailedException extends Exception {

    private final ErrorCode errorCode;

    /**
     * No message reaches the superclass, so getMessage returns null. Read getErrorCode instead.
     */
    public ActionFailedException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ActionFailedException(ErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
