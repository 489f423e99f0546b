package application;

import com.brarotro.webrtc.sdk.api.application.Endpoint;

public class ParticipantStartedTalkingEvent2 {
    private final Endpoint endpoint;

    public ParticipantStartedTalkingEvent2(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}
