/*
 * Callbacks fall into three groups: call lifecycle, local camera and screen share, and the remote
 * side's camera, screen share and mute state. Added and updated callbacks carry an event that
 * holds an RTCVideoTrack. Local and remote additions use the same event types, so only the method
 * called tells them apart. Each removal and each mute change carries no data, and all sixteen
 * methods are abstract.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.application.CameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;

/**
 * Local and remote camera, screen share and remote mute callbacks of a WebRTC call, besides the
 * call callbacks.
 */
public interface WebrtcCallEventListener {

    /* Base Call APIs */

    void onRinging(CallRingingEvent event);

    void onEarlyMedia(CallEarlyMediaEvent event);

    void onEstablished(CallEstablishedEvent event);

    void onHangup(CallHangupEvent event);

    void onError(ErrorEvent event);

    /* Local video APIs */

    void onCameraVideoAdded(CameraVideoAddedEvent event);

    void onCameraVideoUpdated(CameraVideoUpdatedEvent event);

    /**
     * No event is passed, so a listener that kept the track from onCameraVideoAdded must drop it
     * on its own.
     */
    void onCameraVideoRemoved();

    void onScreenShareAdded(ScreenShareAddedEvent event);

    void onScreenShareRemoved();

    /* Remote APIs */

    void onRemoteCameraVideoAdded(CameraVideoAddedEvent event);

    /**
     * No track or event is passed here, so the listener must itself release the track it got from
     * onRemoteCameraVideoAdded.
     */
    void onRemoteCameraVideoRemoved();

    void onRemoteScreenShareAdded(ScreenShareAddedEvent event);

    void onRemoteScreenShareRemoved();

    /**
     * Mute changes carry no data. The new state is known only from which of the two methods is
     * called.
     */
    void onRemoteMuted();

    void onRemoteUnmuted();
}
