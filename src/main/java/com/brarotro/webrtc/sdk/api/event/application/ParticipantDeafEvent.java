/*
 * Immutable event naming the participant reported deaf. It holds only that Participant reference.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantDeafEvent {

    private final Participant participant;

    public ParticipantDeafEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
