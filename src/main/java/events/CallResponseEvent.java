/*
 * Carries the answer to an outgoing call: its session description and whether it is early media.
 */
package events;

import org.webrtc.SessionDescription;

public class CallResponseEvent {
    private final SessionDescription sessionDescription;
    /**
     * Set from isEarlyMedia in the gateway's call_response, as the listener test shows.
     */
    private final boolean earlyMedia;

    public CallResponseEvent(SessionDescription sessionDescription, boolean earlyMedia) {
        this.sessionDescription = sessionDescription;
        this.earlyMedia = earlyMedia;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }

    public boolean isEarlyMedia() {
        return earlyMedia;
    }
}
