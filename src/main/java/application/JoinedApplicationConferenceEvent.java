/*
 * Immutable event for a successful join of an application conference: its id, its name and the
 * participants present at join time.
 */
package application;

import com.brarotro.webrtc.sdk.api.application.Participant;

import java.util.List;

public class JoinedApplicationConferenceEvent {
    private final String conferenceId;
    private final String conferenceName;
    /**
     * Stored as passed, not copied, so later changes to the caller's list show through
     * getParticipants.
     */
    private final List<Participant> participants;

    public JoinedApplicationConferenceEvent(String conferenceId, String conferenceName, List<Participant> participants) {
        this.conferenceId = conferenceId;
        this.conferenceName = conferenceName;
        this.participants = participants;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public List<Participant> getParticipants() {
        return participants;
    }
}
