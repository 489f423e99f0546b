/*
 * Immutable event naming the participant reported unmuted. It holds one Participant, stored
 * without checks.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantUnmutedEvent {

    private final Participant participant;

    public ParticipantUnmutedEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
