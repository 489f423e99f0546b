/*
 * Holds what a conference join delivers: the users already present, the recording options and a
 * session description, each fixed at construction and returned unchanged.
 */
package conference;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

import java.util.List;

import org.webrtc.SessionDescription;

public class JoinedConferenceEvent {
    /**
     * The getter returns this same list, so anyone who modifies it changes what every other reader
     * of this event sees.
     */
    private final List<ConferenceUser> users;
    private final RecordingOptions recordingOptions;
    private final SessionDescription sessionDescription;

    public JoinedConferenceEvent(List<ConferenceUser> users, RecordingOptions recordingOptions, SessionDescription sessionDescription) {
        this.users = users;
        this.recordingOptions = recordingOptions;
        this.sessionDescription = sessionDescription;
    }

    public List<ConferenceUser> getUsers() {
        return users;
    }

    public RecordingOptions getRecordingOptions() {
        return recordingOptions;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}
