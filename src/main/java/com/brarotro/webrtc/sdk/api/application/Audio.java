package com.brarotro.webrtc.sdk.api.application;

import androidx.annotation.NonNull;

/**
 * Mutable holder of a participant's muted and deafened flags. The two flags are set independently,
 * so one does not imply the other.
 */
public class Audio {

    private Boolean muted;
    private Boolean deaf;

    public Audio(@NonNull Boolean muted, @NonNull Boolean deaf){
        this.muted = muted;
        this.deaf = deaf;
    }

    /**
     * Indicates whether participant is deafened
     *
     * @return true if deafened
     */
    public Boolean getDeaf() {
        return deaf;
    }

    /**
     * Indicates whether participant muted the call
     *
     * @return true if muted
     */
    public Boolean getMuted() {
        return muted;
    }

    public void setDeaf(@NonNull Boolean deaf) {
        this.deaf = deaf;
    }

    public void setMuted(@NonNull Boolean muted) {
        this.muted = muted;
    }
}
