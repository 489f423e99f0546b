/*
 * Immutable event for an update to subscribed video: the current participant streams by string key
 * and the session description of the update.
 */
package application;

import com.brarotro.webrtc.sdk.impl.call.ParticipantStream;

import java.util.Map;

import org.webrtc.SessionDescription;

public class UpdatedVideoEvent {
    /**
     * Stored as passed, not copied, so the caller's later changes show through getStreams.
     */
    private final Map<String, ParticipantStream> streams;
    private final SessionDescription sessionDescription;

    public UpdatedVideoEvent(Map<String, ParticipantStream> streams, SessionDescription sessionDescription) {
        this.streams = streams;
        this.sessionDescription = sessionDescription;
    }

    public Map<String, ParticipantStream> getStreams() {
        return streams;
    }

    public SessionDescription getDescription() {
        return sessionDescription;
    }
}
