package application;

import com.brarotro.webrtc.sdk.api.application.Endpoint;

public class ParticipantStoppedTalkingEvent2 {
    private final Endpoint endpoint;

    public ParticipantStoppedTalkingEvent2(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}
