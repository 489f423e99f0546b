/*
 * Immutable event naming the participant who stopped talking. It holds one Participant reference,
 * stored as given.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantStoppedTalkingEvent {

    private final Participant participant;

    public ParticipantStoppedTalkingEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
