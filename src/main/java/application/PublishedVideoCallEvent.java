/*
 * Immutable event for a successful video publish, carrying the session description exchanged for
 * it.
 */
package application;

import org.webrtc.SessionDescription;

public class PublishedVideoCallEvent {
    private final SessionDescription sessionDescription;

    public PublishedVideoCallEvent(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getDescription() {
        return sessionDescription;
    }
}
