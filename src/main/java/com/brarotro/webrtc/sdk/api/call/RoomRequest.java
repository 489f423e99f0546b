/*
 * Carries what joining a room needs: an access token, an Android Context, the listener for room
 * call events and the room name. Each is set once and returned unchanged by its getter.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.event.RoomCallEventListener;

public class RoomRequest {

    private final String token;
    private final Context context;
    private final RoomCallEventListener roomCallEventListener;
    private final String roomName;

    /**
     * The listener comes before roomName in the argument list, and both are stored as passed,
     * without checks.
     */
    public RoomRequest(String token, Context context, RoomCallEventListener roomCallEventListener, String roomName) {
        this.token = token;
        this.context = context;
        this.roomName = roomName;
        this.roomCallEventListener = roomCallEventListener;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public RoomCallEventListener getRoomCallEventListener() {
        return roomCallEventListener;
    }

    @NonNull
    public String getRoomName() {
        return roomName;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
