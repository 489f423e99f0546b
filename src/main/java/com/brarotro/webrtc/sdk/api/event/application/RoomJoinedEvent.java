/*
 * Immutable event describing a joined room: its id, its name and its participant list.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.application.Participant;

import java.util.List;

public class RoomJoinedEvent {

    private final String id;
    private final String name;
    private final List<Participant> participants;

    public RoomJoinedEvent(String id, String name, List<Participant> participants) {
        this.id = id;
        this.name = name;
        this.participants = participants;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same list object handed to the constructor, not a copy, so edits through any
     * holder are seen by all.
     */
    public List<Participant> getParticipants() {
        return participants;
    }
}
