/*
 * Immutable event naming the conference user whose camera video was removed. It carries no track.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserCameraVideoRemovedEvent {

    private final ConferenceUser user;

    public UserCameraVideoRemovedEvent(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
