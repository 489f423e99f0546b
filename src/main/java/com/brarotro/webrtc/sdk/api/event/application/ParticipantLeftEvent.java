/*
 * Immutable event naming the participant who left. It holds one Participant, stored without
 * checks.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantLeftEvent {

    private final Participant participant;

    public ParticipantLeftEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
