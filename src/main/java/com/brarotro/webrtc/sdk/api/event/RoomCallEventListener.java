/*
 * Declares the callback set a room call implementer must supply, grouped as base call, camera
 * video, screen share, room and participant events, with onError as the one callback for failures;
 * its event types come from the call, application and conference event packages, and the interface
 * itself holds no state or call order.
 */
package com.brarotro.webrtc.sdk.api.event;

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
 * One callback for each call, camera, screen-share, room and participant event. None has a
 * default body, so an implementer must define every method.
 */
public interface RoomCallEventListener {

    /* Base Call APIs */

    void onEarlyMedia(CallEarlyMediaEvent event);

    void onHangup(CallHangupEvent event);

    void onEstablished(CallEstablishedEvent event);

    void onRinging(CallRingingEvent event);

    /* Camera Video APIs */

    void onCameraVideoAdded(CameraVideoAddedEvent event);

    /**
     * Takes no argument, unlike onCameraVideoAdded and onCameraVideoUpdated, so anything an
     * implementer needs at removal must be kept from those earlier events.
     */
    void onCameraVideoRemoved();

    void onCameraVideoUpdated(CameraVideoUpdatedEvent event);

    /* Screen Share APIs */

    void onScreenShareAdded(ScreenShareAddedEvent event);

    /**
     * Also takes no argument; whatever the implementer needs from ScreenShareAddedEvent when
     * sharing stops has to be stored when onScreenShareAdded runs.
     */
    void onScreenShareRemoved();

    /* Room APIs */

    void onRoomJoined(RoomJoinedEvent event);

    void onRoomLeft(RoomLeftEvent event);

    /* Participant APIs */

    void onParticipantMuted(ParticipantMutedEvent event);

    void onParticipantUnmuted(ParticipantUnmutedEvent event);

    void onParticipantDeaf(ParticipantDeafEvent event);

    void onParticipantUndeaf(ParticipantUndeafEvent event);

    /**
     * Joining and joined match the two ParticipantState constants, JOINING and JOINED, and each
     * has its own callback and event type.
     */
    void onParticipantJoining(ParticipantJoiningEvent event);

    void onParticipantJoined(ParticipantJoinedEvent event);

    void onParticipantLeft(ParticipantLeftEvent event);

    void onParticipantScreenShareAdded(ParticipantScreenShareAddedEvent event);

    /**
     * Unlike onScreenShareRemoved, this participant variant carries an event object, so the
     * removal arrives with its own data.
     */
    void onParticipantScreenShareRemoved(ParticipantScreenShareRemovedEvent event);

    void onParticipantStartedTalking(ParticipantStartedTalkingEvent event);

    void onParticipantStoppedTalking(ParticipantStoppedTalkingEvent event);

    void onParticipantCameraVideoAdded(ParticipantCameraVideoAddedEvent event);

    /**
     * Like the screen-share pair above, the participant camera removal carries an event, unlike
     * onCameraVideoRemoved.
     */
    void onParticipantCameraVideoRemoved(ParticipantCameraVideoRemovedEvent event);

    /**
     * ErrorEvent is imported from the conference event package, not the call package that supplies
     * the base call events.
     */
    void onError(ErrorEvent event);

}
