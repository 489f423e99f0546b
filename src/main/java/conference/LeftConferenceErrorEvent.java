/*
 * Carries the status of leaving a conference; the listener test shows a NORMAL leave also arrives
 * through it.
 */
package conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class LeftConferenceErrorEvent {
    private final ErrorCode errorCode;

    public LeftConferenceErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
