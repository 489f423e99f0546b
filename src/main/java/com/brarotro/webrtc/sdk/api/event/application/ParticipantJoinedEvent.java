/*
 * Immutable event naming the participant who joined. It holds one Participant, stored as given.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantJoinedEvent {

    private final Participant participant;

    public ParticipantJoinedEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
