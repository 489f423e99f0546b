package com.brarotro.webrtc.sdk.api.application;

import androidx.annotation.NonNull;

/**
 * All fields are final, but the Audio inside media has setters, so muted and deafened flags can
 * still change after construction.
 */
public class Participant {
    private final Endpoint endpoint;
    private final ParticipantState state;
    private final ParticipantMedia media;

    /**
     * This constructor creates a Participant objet that indicates that a participant is joining
     * @param endpoint The endpoint that is joining the application
     */
    public Participant(@NonNull Endpoint endpoint){
        // A joining participant always gets its own default media, not muted and not deafened,
        // rather than sharing one instance.
        this.state = ParticipantState.JOINING;
        this.media = new ParticipantMedia();
        this.endpoint = endpoint;
    }

    /**
     * Represents an participant in an Application call.
     *
     * @param state Participant state
     * @param media  Participant media, specific to the application call
     * @param endpoint Endpoint of the participant
     */
    public Participant(@NonNull ParticipantState state, @NonNull ParticipantMedia  media, @NonNull Endpoint endpoint){
        // The state and media are taken as given, with no check that they fit together.
        this.state = state;
        this.media = media;
        this.endpoint = endpoint;
    }

    /**
     * Endpoint of the participant
     *
     * @return Endpoint object
     */
    @NonNull
    public Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * Participant media
     *
     * @return Media specific to application call
     */
    @NonNull
    public ParticipantMedia getMedia() {
        return media;
    }

    /**
     * Participant state
     *
     * @return State of the participant
     */
    @NonNull
    public ParticipantState getState() {
        return state;
    }
}
