/*
 * Immutable event naming a participant in the joining stage. It is a separate type from
 * ParticipantJoinedEvent.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantJoiningEvent {

    private final Participant participant;

    public ParticipantJoiningEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
