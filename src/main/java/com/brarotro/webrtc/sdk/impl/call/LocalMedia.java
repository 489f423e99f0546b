/*
 * Pairs a mutable active flag with a WebRTC RtpTransceiver. The constructor sets only the flag, so
 * the transceiver stays null until setTransceiver is called.
 */
package com.brarotro.webrtc.sdk.impl.call;

import org.webrtc.RtpTransceiver;

public class LocalMedia {

    private boolean active;
    private RtpTransceiver transceiver;

    public LocalMedia(boolean active) {
        this.active = active;
    }

    public RtpTransceiver getTransceiver() {
        return transceiver;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTransceiver(RtpTransceiver transceiver) {
        this.transceiver = transceiver;
    }
}
