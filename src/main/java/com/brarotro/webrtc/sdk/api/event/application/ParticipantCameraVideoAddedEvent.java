/*
 * Immutable event pairing a participant with the camera video track just added for them.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class ParticipantCameraVideoAddedEvent {

    private final Participant participant;
    private final RTCVideoTrack videoTrack;

    public ParticipantCameraVideoAddedEvent(Participant participant, RTCVideoTrack videoTrack) {
        this.participant = participant;
        this.videoTrack = videoTrack;
    }

    public Participant getParticipant() {
        return participant;
    }

    /**
     * The track is stored exactly as passed. Nothing ties it to the participant beyond being held
     * in the same event.
     */
    public RTCVideoTrack getVideoTrack() {
        return videoTrack;
    }
}
