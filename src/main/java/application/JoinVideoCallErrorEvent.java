/*
 * Immutable event carrying the ErrorCode of a failed attempt to join a video call.
 */
package application;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class JoinVideoCallErrorEvent {
    private final ErrorCode errorCode;

    public JoinVideoCallErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
