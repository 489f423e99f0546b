/*
 * Carries the error code of a failed video conference subscribe, fixed at construction.
 */
package conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class SubscribeVideoConferenceErrorEvent {
    private final ErrorCode errorCode;

    public SubscribeVideoConferenceErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
