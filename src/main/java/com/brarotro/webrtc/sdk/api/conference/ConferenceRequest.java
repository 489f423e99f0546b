/*
 * Read-only values given once at construction; nothing is checked, so NonNull on the getters
 * documents the contract only.
 */
package com.brarotro.webrtc.sdk.api.conference;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;

/**
 * Immutable bundle for joining a conference: Android context, conference id, access token, and the
 * listener for conference events.
 */
public class ConferenceRequest {

    private final Context context;
    private final String conferenceId;
    private final String token;
    private final ConferenceEventListener conferenceEventListener;

    /**
     * Argument order is context, conference id, token, listener, while CallRequest takes the token
     * first; since the id and token are both Strings, swapping them still compiles.
     */
    public ConferenceRequest(Context context, String conferenceId, String token, ConferenceEventListener conferenceEventListener) {
        this.context = context;
        this.conferenceId = conferenceId;
        this.token = token;
        this.conferenceEventListener = conferenceEventListener;
    }

    @NonNull
    public ConferenceEventListener getConferenceEventListener() {
        return conferenceEventListener;
    }

    @NonNull
    public String getConferenceId() {
        return conferenceId;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
