/*
 * Immutable event carrying the ErrorCode of a failed attempt to leave an application conference.
 */
package application;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class LeftApplicationConferenceErrorEvent {
    private final ErrorCode errorCode;

    public LeftApplicationConferenceErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
