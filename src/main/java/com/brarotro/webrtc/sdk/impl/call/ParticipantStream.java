/*
 * Links a stream mid and its VideoType to the conference Participant that owns it. The mid and
 * type are final. The participant can be replaced through setParticipant, so the entry keeps its
 * mid and type while the participant reference changes.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.Participant;

public class ParticipantStream {

    private final String mid;
    private Participant participant;
    private final VideoType type;

    public ParticipantStream(String mid, Participant participant, VideoType type) {
        this.mid = mid;
        this.participant = participant;
        this.type = type;
    }

    public String getMid() {
        return mid;
    }

    public Participant getParticipant() {
        return participant;
    }

    public VideoType getType() {
        return type;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }
}
