/*
 * Carries the error code a call ended with, fixed at construction.
 */
package events;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class HangupEvent {
    private final ErrorCode errorCode;

    public HangupEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
