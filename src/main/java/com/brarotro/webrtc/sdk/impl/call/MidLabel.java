/*
 * Pairs a mid string with a VideoType description. Both setters are private and only the
 * constructor calls them, so the values cannot change after construction.
 */
package com.brarotro.webrtc.sdk.impl.call;

public class MidLabel {

    private VideoType description;
    private String mid;

    public MidLabel(String mid, VideoType description) {
        this.setMid(mid);
        this.setDescription(description);
    }

    private void setDescription(VideoType description) {
        this.description = description;
    }

    private void setMid(String mid) {
        this.mid = mid;
    }

    public VideoType getDescription() {
        return description;
    }

    public String getMid() {
        return mid;
    }

}
