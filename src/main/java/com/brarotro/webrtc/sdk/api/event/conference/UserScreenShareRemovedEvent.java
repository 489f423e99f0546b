/*
 * Immutable event naming the conference user whose screen share was removed. It carries no track.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserScreenShareRemovedEvent {

    private final ConferenceUser user;

    public UserScreenShareRemovedEvent(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
