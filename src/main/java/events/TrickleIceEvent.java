/*
 * Carries one trickled ICE candidate; a null candidate stands for the end of the trickle.
 */
package events;

import org.webrtc.IceCandidate;

public class TrickleIceEvent {
    private final IceCandidate candidate;

    /**
     * The gateway's "completed" message: no candidate.
     */
    public TrickleIceEvent() {
        this(null);
    }

    public TrickleIceEvent(IceCandidate candidate) {
        this.candidate = candidate;
    }

    public IceCandidate getCandidate() {
        return candidate;
    }
}
