package com.brarotro.webrtc.sdk.api.application;

import androidx.annotation.NonNull;

/**
 * Participant media, specific to an application call
 */
public class ParticipantMedia  {

    private final Audio audio;

    public ParticipantMedia() {
       // Defaults to neither muted nor deafened. Each instance creates its own Audio, so the
       // setters on one do not affect another.
       this.audio = new Audio(false, false);
    }

    public ParticipantMedia(@NonNull Audio audio){
        this.audio = audio;
    }

    /**
     * Participant audio configuration
     *
     * @return Audio configuration of the participant
     */
    @NonNull
    public Audio getAudio() {
        return audio;
    }

}
