/*
 * Immutable event carrying the ErrorCode of a failed attempt to publish local video in a call.
 */
package application;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class PublishVideoCallErrorEvent {
    private final ErrorCode errorCode;

    public PublishVideoCallErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
