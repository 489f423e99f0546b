/*
 * Supplies a listener for room calls in which every callback has an empty body and ignores its
 * argument. The callbacks cover camera video, screen sharing, mute and deafen state, talking
 * indicators, participant and room membership, errors and the call lifecycle. Nothing is stored
 * and no event is read, so callbacks have no effect whatever their order or repetition. A caller
 * can extend it and override only what it needs instead of implementing the whole interface.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.event.RoomCallEventListener;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantCameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantCameraVideoRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantDeafEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantJoiningEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantLeftEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantMutedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantScreenShareRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantStartedTalkingEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantStoppedTalkingEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantUndeafEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantUnmutedEvent;
import com.brarotro.webrtc.sdk.api.event.application.RoomJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.application.RoomLeftEvent;
import com.brarotro.webrtc.sdk.api.event.application.ScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;

/**
 * Default implementation of {@link RoomCallEventListener}. Default implementation does nothing.
 */
public class DefaultRoomCallEventListener implements RoomCallEventListener {


    /**
     * The event is never read, so any event, including null, passes through without error.
     */
    @Override
    public void onCameraVideoAdded(CameraVideoAddedEvent event) {
        //Do nothing
    }

    @Override
    public void onCameraVideoUpdated(CameraVideoUpdatedEvent event) {
        //Do nothing
    }

    /**
     * This removal callback takes no event, so an override gets no details about what was removed.
     */
    @Override
    public void onCameraVideoRemoved() {
        //Do nothing
    }

    /**
     * Participant video callbacks are distinct from the camera callbacks above, so each group must
     * be overridden separately.
     */
    @Override
    public void onParticipantCameraVideoAdded(ParticipantCameraVideoAddedEvent event) {
        //Do nothing
    }

    @Override
    public void onParticipantCameraVideoRemoved(ParticipantCameraVideoRemovedEvent event) {
        //Do nothing
    }

    @Override
    public void onScreenShareAdded(ScreenShareAddedEvent event) {
        //Do nothing
    }

    /**
     * Screen-share removal, like camera removal, has no event argument.
     */
    @Override
    public void onScreenShareRemoved() {
        //Do nothing
    }

    @Override
    public void onParticipantScreenShareAdded(ParticipantScreenShareAddedEvent event) {
        //Do nothing
    }

    @Override
    public void onParticipantScreenShareRemoved(ParticipantScreenShareRemovedEvent event) {
        //Do nothing
    }

    /**
     * Muted and unmuted are separate callbacks. Overriding only one would leave a subclass's mute
     * state stale.
     */
    @Override
    public void onParticipantMuted(ParticipantMutedEvent event) {
        //Do nothing
    }

    @Override
    public void onParticipantUnmuted(ParticipantUnmutedEvent event) {
        //Do nothing
    }

    /**
     * Deaf and undeaf form another pair that should be overridden together.
     */
    @Override
    public void onParticipantDeaf(ParticipantDeafEvent event) {
        //Do nothing
    }

    @Override
    public void onParticipantUndeaf(ParticipantUndeafEvent event) {
        //Do nothing
    }

    /**
     * The talking start and stop callbacks must both be overridden to track the active speaker.
     */
    @Override
    public void onParticipantStartedTalking(ParticipantStartedTalkingEvent event) {
        //Do nothing
    }

    @Override
    public void onParticipantStoppedTalking(ParticipantStoppedTalkingEvent event) {
        //Do nothing
    }

    /**
     * Left, joined and joining are independent. A subclass keeping a participant list needs at
     * least joined and left.
     */
    @Override
    public void onParticipantLeft(ParticipantLeftEvent event) {
        //Do nothing
    }

    @Override
    public void onParticipantJoined(ParticipantJoinedEvent event) {
        //Do nothing
    }

    @Override
    public void onParticipantJoining(ParticipantJoiningEvent event) {
        //Do nothing
    }

    /**
     * Room joined and left replace the conference callbacks of the application listener and are
     * likewise ignored here.
     */
    @Override
    public void onRoomJoined(RoomJoinedEvent event) {
        //Do nothing
    }

    @Override
    public void onRoomLeft(RoomLeftEvent event) {
        //Do nothing
    }

    /**
     * Errors are dropped silently unless a subclass overrides this method.
     */
    @Override
    public void onError(ErrorEvent event) {
        //Do nothing
    }


    /**
     * The call lifecycle callbacks (early media, established, hangup, ringing) do nothing, so a
     * hangup leaves no trace through this listener.
     */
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
