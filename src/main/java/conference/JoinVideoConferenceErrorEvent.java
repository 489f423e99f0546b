/*
 * Carries the error code of a failed video conference join, fixed at construction.
 */
package conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class JoinVideoConferenceErrorEvent {
    private final ErrorCode errorCode;

    public JoinVideoConferenceErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
