/*
 * Immutable event naming the participant who started talking. It holds one Participant reference,
 * stored as given.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantStartedTalkingEvent {

    private final Participant participant;

    public ParticipantStartedTalkingEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
