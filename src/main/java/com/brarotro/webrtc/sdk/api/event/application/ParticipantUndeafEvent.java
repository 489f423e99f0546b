/*
 * Immutable event naming the participant reported undeaf. It holds only that Participant
 * reference.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantUndeafEvent {

    private final Participant participant;

    public ParticipantUndeafEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
