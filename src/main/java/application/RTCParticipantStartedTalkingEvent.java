/*
 * Immutable event naming the endpoint of a participant who started talking.
 */
package application;

import com.brarotro.webrtc.sdk.api.application.Endpoint;

public class RTCParticipantStartedTalkingEvent {
    private final Endpoint endpoint;

    public RTCParticipantStartedTalkingEvent(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}
