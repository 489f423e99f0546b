/*
 * Carries the error code of a failed video conference publish, fixed at construction.
 */
package conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class PublishVideoConferenceErrorEvent {
    private final ErrorCode errorCode;

    public PublishVideoConferenceErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
