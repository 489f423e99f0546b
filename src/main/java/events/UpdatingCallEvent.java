/*
 * Carries the session description of a call being updated; its getter is named getDescription
 * rather than getSessionDescription.
 */
package events;

import org.webrtc.SessionDescription;

public class UpdatingCallEvent {
    private final SessionDescription sessionDescription;

    public UpdatingCallEvent(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getDescription() {
        return sessionDescription;
    }
}
