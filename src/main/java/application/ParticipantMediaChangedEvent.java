/*
 * Immutable event reporting that a participant's media state changed, naming the endpoint with its
 * muted and deaf flags.
 */
package application;

import com.brarotro.webrtc.sdk.api.application.Endpoint;

public class ParticipantMediaChangedEvent {
    private final Endpoint endpoint;
    /**
     * Boxed, so each flag can be null; the getters return it as stored, and unboxing a null one
     * throws NullPointerException.
     */
    private final Boolean muted;
    private final Boolean deaf;

    public ParticipantMediaChangedEvent(Endpoint endpoint, Boolean muted, Boolean deaf) {
        this.endpoint = endpoint;
        this.muted = muted;
        this.deaf = deaf;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public Boolean getMuted() {
        return muted;
    }

    public Boolean getDeaf() {
        return deaf;
    }
}
