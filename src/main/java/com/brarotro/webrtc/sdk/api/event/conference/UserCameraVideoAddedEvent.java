/*
 * Immutable event pairing a conference user with the camera video track added for them.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class UserCameraVideoAddedEvent {

    private final ConferenceUser user;
    private final RTCVideoTrack videoTrack;

    public UserCameraVideoAddedEvent(ConferenceUser user, RTCVideoTrack videoTrack) {
        this.user = user;
        this.videoTrack = videoTrack;
    }

    public ConferenceUser getUser() {
        return user;
    }

    public RTCVideoTrack getVideoTrack() {
        // Returns the track as stored. The constructor checks neither field, so either getter may
        // return null.
        return videoTrack;
    }
}
