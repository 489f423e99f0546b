/*
 * Carries a session description that is to be applied, fixed at construction and returned
 * unchanged.
 */
package events;

import org.webrtc.SessionDescription;

public class SetSessionDescriptionEvent {
    private final SessionDescription sessionDescription;

    public SetSessionDescriptionEvent(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}
