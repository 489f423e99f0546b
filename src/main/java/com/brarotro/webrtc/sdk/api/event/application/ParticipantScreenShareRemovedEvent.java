/*
 * Immutable event naming the participant whose screen share was removed. No track is included,
 * unlike the added event.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantScreenShareRemovedEvent {

    private final Participant participant;

    public ParticipantScreenShareRemovedEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
