/*
 * Immutable event naming the participant reported muted. It holds only that Participant reference.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantMutedEvent {

    private final Participant participant;

    public ParticipantMutedEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
