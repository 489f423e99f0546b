/*
 * Immutable event naming the endpoint of a participant who stopped talking.
 */
package application;

import com.brarotro.webrtc.sdk.api.application.Endpoint;

public class RTCParticipantStoppedTalkingEvent {
    private final Endpoint endpoint;

    public RTCParticipantStoppedTalkingEvent(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}
