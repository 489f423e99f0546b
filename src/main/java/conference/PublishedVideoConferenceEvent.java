/*
 * Reports a successful video conference publish, together with the session description that came
 * back, fixed at construction.
 */
package conference;

import org.webrtc.SessionDescription;

public class PublishedVideoConferenceEvent {
    private final SessionDescription sessionDescription;

    public PublishedVideoConferenceEvent(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}
