/*
 * Immutable event naming the conference user who left. It is stored without checks.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserLeftEvent {

    private final ConferenceUser user;

    public UserLeftEvent(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
