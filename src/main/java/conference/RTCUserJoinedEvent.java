/*
 * Carries the ConferenceUser who joined, fixed at construction and returned unchanged.
 */
package conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class RTCUserJoinedEvent {
    private final ConferenceUser user;

    public RTCUserJoinedEvent(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
