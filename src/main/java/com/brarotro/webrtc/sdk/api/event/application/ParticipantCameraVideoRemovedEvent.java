/*
 * Immutable event naming the participant whose camera video was removed. It carries no track,
 * unlike the added event.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantCameraVideoRemovedEvent {

    private final Participant participant;

    public ParticipantCameraVideoRemovedEvent(Participant participant) {
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }
}
