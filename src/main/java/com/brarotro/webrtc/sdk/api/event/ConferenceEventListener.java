/*
 * Callbacks for a conference: this device joining, leaving and errors; other users joining,
 * leaving, muting and adding or removing camera video and screen share; and local camera and
 * screen-share tracks coming and going. An implementation must provide every method, even if it
 * ignores some.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.api.event.conference.JoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LocalVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserLeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserMutedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserUnmutedEvent;

public interface ConferenceEventListener {

    void onJoined(JoinedEvent event);

    void onLeft(LeftEvent event);

    void onError(ErrorEvent event);

    /* Users */

    void onUserJoined(UserJoinedEvent event);

    void onUserLeft(UserLeftEvent event);

    void onUserMuted(UserMutedEvent event);

    void onUserUnmuted(UserUnmutedEvent event);

    void onUserCameraVideoAdded(UserCameraVideoAddedEvent event);

    void onUserCameraVideoRemoved(UserCameraVideoRemovedEvent event);

    void onUserScreenShareAdded(UserScreenShareAddedEvent event);

    void onUserScreenShareRemoved(UserScreenShareRemovedEvent event);

    /* Local video */

    void onLocalCameraVideoAdded(LocalVideoAddedEvent event);

    /**
     * Takes no event, since removing the local camera track carries no data.
     */
    void onLocalCameraVideoRemoved();

    /**
     * Uses the same LocalVideoAddedEvent type as the camera callback; the method called tells
     * which source it is.
     */
    void onLocalScreenShareAdded(LocalVideoAddedEvent event);

    /**
     * Takes no event, since removing the local screen-share track carries no data.
     */
    void onLocalScreenShareRemoved();
}
