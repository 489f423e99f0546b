/*
 * Immutable event naming the conference user who joined. It is stored without checks.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserJoinedEvent {

    private final ConferenceUser user;

    public UserJoinedEvent(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
