/*
 * Immutable event naming the conference user reported unmuted. It holds one reference only.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserUnmutedEvent {

    private final ConferenceUser user;

    public UserUnmutedEvent(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
