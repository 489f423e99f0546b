/*
 * Has the same shape as ParticipantStream but holds a ConferenceUser instead. The mid and
 * VideoType are fixed at construction, and only the user reference can be changed, through
 * setUser.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class RemoteStream {
    private final String mid;
    private ConferenceUser user;
    private final VideoType type;

    public RemoteStream(String mid, ConferenceUser user, VideoType type) {
        this.mid = mid;
        this.user = user;
        this.type = type;
    }

    public String getMid() {
        return mid;
    }

    public VideoType getType() {
        return type;
    }

    public ConferenceUser getUser() {
        return user;
    }

    public void setUser(ConferenceUser user) {
        this.user = user;
    }
}
