/*
 * Immutable event holding a list of ConferenceUser values. getUsers returns the very list passed
 * in, not a copy.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

import java.util.List;

public class JoinedEvent {

    private final List<ConferenceUser> users;

    public JoinedEvent(List<ConferenceUser> users) {
        this.users = users;
    }

    public List<ConferenceUser> getUsers() {
        return users;
    }
}
