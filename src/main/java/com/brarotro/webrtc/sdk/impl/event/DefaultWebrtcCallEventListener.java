/*
 * Supplies a listener for one-to-one WebRTC calls in which every callback is empty and ignores its
 * argument, so a caller can extend it and override only the callbacks it needs. Local and remote
 * media have separate callbacks; the remote ones reuse the camera and screen-share event types,
 * and removal and mute callbacks carry no event.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.event.WebrtcCallEventListener;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;

/**
 * Default implementation of {@link WebrtcCallEventListener}. Default implementation does nothing.
 */
public class DefaultWebrtcCallEventListener implements WebrtcCallEventListener {


    /**
     * The event is never read, so any event, including null, is accepted.
     */
    @Override
    public void onCameraVideoAdded(CameraVideoAddedEvent event) {
        //Do nothing
    }

    @Override
    public void onCameraVideoUpdated(CameraVideoUpdatedEvent event) {
        //Do nothing
    }

    @Override
    public void onCameraVideoRemoved() {
        //Do nothing
    }

    /**
     * Remote camera video reuses the same event type as the local camera callback above, so an
     * override tells the two apart only by which method is called.
     */
    @Override
    public void onRemoteCameraVideoAdded(CameraVideoAddedEvent event) {
        //Do nothing
    }

    @Override
    public void onRemoteCameraVideoRemoved() {
        //Do nothing
    }

    @Override
    public void onScreenShareAdded(ScreenShareAddedEvent event) {
        //Do nothing
    }

    @Override
    public void onScreenShareRemoved() {
        //Do nothing
    }

    @Override
    public void onRemoteScreenShareAdded(ScreenShareAddedEvent event) {
        //Do nothing
    }

    @Override
    public void onRemoteScreenShareRemoved() {
        //Do nothing
    }

    /**
     * Remote mute and unmute take no arguments, so an override has to track the state itself from
     * the order of these calls.
     */
    @Override
    public void onRemoteMuted() {
        //Do nothing
    }

    @Override
    public void onRemoteUnmuted() {
        //Do nothing
    }

    /**
     * Errors are discarded unless a subclass overrides this method.
     */
    @Override
    public void onError(ErrorEvent event) {
        //Do nothing
    }

    @Override
    public void onEarlyMedia(CallEarlyMediaEvent event) {
        //Do nothing
    }

    @Override
    public void onEstablished(CallEstablishedEvent event) {
        //Do nothing
    }

    @Override
    public void onHangup(CallHangupEvent event) {
        //Do nothing
    }

    @Override
    public void onRinging(CallRingingEvent event) {
        //Do nothing
    }
}
