/*
 * Reports an accepted conference invite, carrying the Conference and a token string, both fixed at
 * construction and returned unchanged.
 */
package conferenceevents;

import com.brarotro.webrtc.sdk.api.conference.Conference;

public class ConferenceInviteAcceptedEvent {
    private final Conference conference;
    private final String token;

    public ConferenceInviteAcceptedEvent(Conference conference, String token) {
        this.conference = conference;
        this.token = token;
    }

    public Conference getConference() {
        return conference;
    }

    public String getToken() {
        return token;
    }
}
