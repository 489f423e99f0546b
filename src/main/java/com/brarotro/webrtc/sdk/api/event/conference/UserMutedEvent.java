/*
 * Immutable event naming the conference user reported muted. It holds one reference only.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserMutedEvent {

    private final ConferenceUser user;

    public UserMutedEvent(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
