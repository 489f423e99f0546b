/*
 * Represents the user's session in a conference room, built on one outgoing application call sent
 * to the fixed "conferencing" destination. The constructor builds an event adapter and maps the
 * room options into call options tagged with the ROOM flow type and the room name. It creates the
 * application call before storing the listener, options and room name. Most room operations
 * (media, mute, speaker, screen share, DTMF and status) delegate straight to that application
 * call. The adapter turns conference joined and left events into room joined and left events and
 * stamps joinTime on join. Duration comes from joinTime and the application call's end time.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.application.Participant;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.RoomCall;
import com.brarotro.webrtc.sdk.api.call.RoomRequest;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RoomCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.conference.RemoteVideo;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.RoomCallEventListener;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ConferenceJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ConferenceLeftEvent;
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
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.event.DefaultApplicationCallEventListener;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class DefaultRoomCall implements RoomCall {

    private static final Logger LOGGER = Logger.getLogger(DefaultRoomCall.class.getName());
    /**
     * Holds the media and signalling state that most methods below forward to.
     */
    private final DefaultApplicationCall applicationCall;
    private final String roomName;
    /**
     * The caller's original room options, returned as they are by options(); the derived
     * CallOptions go only to the application call.
     */
    private final RoomCallOptions options;
    /**
     * The adapter reads this field on every event, so setEventListener takes effect for the next
     * event delivered.
     */
    protected RoomCallEventListener roomCallEventListener;
    /**
     * Null until a conference-joined event arrives; duration() returns 0 while it is null.
     */
    private Date joinTime;

    public DefaultRoomCall(Gateway gateway,
                           EventBus eventSink,
                           RoomRequest request,
                           RoomCallOptions roomCallOptions,
                           String source) {
        // The destination is the literal "conferencing" rather than the room name; the room is
        // selected through the custom data built in mapOptions.
        CallApplicationRequest applicationRequest = new CallApplicationRequest(
                request.getToken(),
                request.getContext(),
                "conferencing",
                getApplicationCallEventListener()
        );

        CallOptions options = mapOptions(roomCallOptions, request.getRoomName());
        // The application call is created before roomCallEventListener is assigned. The adapter
        // looks the field up only when it handles an event, so it sees whatever listener is set at
        // that moment.
        this.applicationCall = new DefaultOutgoingApplicationCall(gateway, eventSink, applicationRequest, options, source);

        this.roomCallEventListener = request.getRoomCallEventListener();
        this.options = roomCallOptions;
        this.roomName = request.getRoomName();
    }

    /**
     * Precondition: joinTime is non-null, which duration() checks. The millisecond difference is
     * cut down to whole seconds: joined at 1000 ms and ended at 66900 ms gives 65900 ms, so 65 s.
     */
    private int getDurationInSeconds(Date endTime) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(endTime.getTime() - joinTime.getTime());
    }

    /**
     * Example: room "demo" yields custom data {type=ROOM, roomName=demo}, together with the audio,
     * video and video-option settings copied from the room options.
     */
    private CallOptions mapOptions(RoomCallOptions roomCallOptions, String roomName) {
        Map<String, String> customData = new HashMap<>();
        customData.put("type", FlowType.ROOM.name());
        customData.put("roomName", roomName);

        return CallOptions.builder()
                .audio(roomCallOptions.isAudio())
                .video(roomCallOptions.isVideo())
                .videoOptions(roomCallOptions.getVideoOptions())
                .customData(customData)
                .build();
    }

    /**
     * Camera orientation, camera video and their queries pass through to the application call,
     * with no extra state kept here.
     */
    @Override
    public VideoOptions.CameraOrientation cameraOrientation() {
        return this.applicationCall.cameraOrientation();
    }

    @Override
    public void cameraOrientation(VideoOptions.CameraOrientation orientation) {
        this.applicationCall.cameraOrientation(orientation);
    }

    @Override
    public void cameraVideo(boolean enable) throws ActionFailedException {
        this.applicationCall.cameraVideo(enable);
    }

    /**
     * Counts from the local join stamp to leaveTime once the application call reports an end time,
     * and otherwise to now, so the value grows while the room is active.
     */
    @Override
    public int duration() {
        if (this.joinTime == null) {
            return 0;
        }
        return getDurationInSeconds(this.leaveTime() != null ? this.leaveTime(): new Date());
    }

    /**
     * The application call reports to this adapter. It renames conference events to room events
     * and relays the remaining callbacks one for one.
     */
    protected ApplicationCallEventListener getApplicationCallEventListener() {
        return new DefaultApplicationCallEventListener() {
            @Override
            public void onCameraVideoAdded(final CameraVideoAddedEvent cameraVideoAddedEvent) {
                roomCallEventListener.onCameraVideoAdded(cameraVideoAddedEvent);
            }

            // Callbacks without an event object are relayed with no argument.
            @Override
            public void onCameraVideoRemoved() {
                roomCallEventListener.onCameraVideoRemoved();
            }

            @Override
            public void onCameraVideoUpdated(final CameraVideoUpdatedEvent cameraVideoUpdatedEvent) {
                roomCallEventListener.onCameraVideoUpdated(cameraVideoUpdatedEvent);
            }

            @Override
            public void onConferenceJoined(final ConferenceJoinedEvent conferenceJoinedEvent) {
                // The join time comes from the local clock when the event is handled, not from the
                // event, and a repeated join event resets it.
                joinTime = new Date();
                // Only the id, name and participant list of the conference event are carried into
                // the room event.
                roomCallEventListener.onRoomJoined(new RoomJoinedEvent(
                        conferenceJoinedEvent.getId(),
                        conferenceJoinedEvent.getName(),
                        conferenceJoinedEvent.getParticipants()
                ));
            }

            @Override
            public void onConferenceLeft(final ConferenceLeftEvent conferenceLeftEvent) {
                // The room-left event carries only the error code. No leave time is recorded here,
                // since leaveTime() reads the application call's end time.
                roomCallEventListener.onRoomLeft(new RoomLeftEvent(conferenceLeftEvent.getErrorCode()));
            }

            @Override
            public void onEarlyMedia(final CallEarlyMediaEvent callEarlyMediaEvent) {
                roomCallEventListener.onEarlyMedia(callEarlyMediaEvent);
            }

            @Override
            public void onError(final ErrorEvent errorEvent) {
                roomCallEventListener.onError(errorEvent);
            }

            @Override
            public void onEstablished(final CallEstablishedEvent callEstablishedEvent) {
                roomCallEventListener.onEstablished(callEstablishedEvent);
            }

            @Override
            public void onHangup(final CallHangupEvent callHangupEvent) {
                roomCallEventListener.onHangup(callHangupEvent);
            }

            @Override
            public void onParticipantCameraVideoAdded(final ParticipantCameraVideoAddedEvent participantCameraVideoAddedEvent) {
                roomCallEventListener.onParticipantCameraVideoAdded(participantCameraVideoAddedEvent);
            }

            @Override
            public void onParticipantCameraVideoRemoved(final ParticipantCameraVideoRemovedEvent participantCameraVideoRemovedEvent) {
                roomCallEventListener.onParticipantCameraVideoRemoved(participantCameraVideoRemovedEvent);
            }

            @Override
            public void onParticipantDeaf(final ParticipantDeafEvent participantDeafEvent) {
                roomCallEventListener.onParticipantDeaf(participantDeafEvent);
            }

            @Override
            public void onParticipantJoined(final ParticipantJoinedEvent participantJoinedEvent) {
                roomCallEventListener.onParticipantJoined(participantJoinedEvent);
            }

            @Override
            public void onParticipantJoining(final ParticipantJoiningEvent participantJoiningEvent) {
                roomCallEventListener.onParticipantJoining(participantJoiningEvent);
            }

            @Override
            public void onParticipantLeft(final ParticipantLeftEvent participantLeftEvent) {
                roomCallEventListener.onParticipantLeft(participantLeftEvent);
            }

            @Override
            public void onParticipantMuted(final ParticipantMutedEvent participantMutedEvent) {
                roomCallEventListener.onParticipantMuted(participantMutedEvent);
            }

            @Override
            public void onParticipantScreenShareAdded(final ParticipantScreenShareAddedEvent participantScreenShareAddedEvent) {
                roomCallEventListener.onParticipantScreenShareAdded(participantScreenShareAddedEvent);
            }

            @Override
            public void onParticipantScreenShareRemoved(final ParticipantScreenShareRemovedEvent participantScreenShareRemovedEvent) {
                roomCallEventListener.onParticipantScreenShareRemoved(participantScreenShareRemovedEvent);
            }

            @Override
            public void onParticipantStartedTalking(final ParticipantStartedTalkingEvent participantStartedTalkingEvent) {
                roomCallEventListener.onParticipantStartedTalking(participantStartedTalkingEvent);
            }

            @Override
            public void onParticipantStoppedTalking(final ParticipantStoppedTalkingEvent participantStoppedTalkingEvent) {
                roomCallEventListener.onParticipantStoppedTalking(participantStoppedTalkingEvent);
            }

            @Override
            public void onParticipantUndeaf(final ParticipantUndeafEvent participantUndeafEvent) {
                roomCallEventListener.onParticipantUndeaf(participantUndeafEvent);
            }

            @Override
            public void onParticipantUnmuted(final ParticipantUnmutedEvent participantUnmutedEvent) {
                roomCallEventListener.onParticipantUnmuted(participantUnmutedEvent);
            }

            @Override
            public void onRinging(final CallRingingEvent callRingingEvent) {
                roomCallEventListener.onRinging(callRingingEvent);
            }

            @Override
            public void onScreenShareAdded(final ScreenShareAddedEvent screenShareAddedEvent) {
                roomCallEventListener.onScreenShareAdded(screenShareAddedEvent);
            }

            @Override
            public void onScreenShareRemoved() {
                roomCallEventListener.onScreenShareRemoved();
            }
        };
    }

    @Override
    public RoomCallEventListener getEventListener() {
        return roomCallEventListener;
    }

    /**
     * Both media checks are answered by the application call.
     */
    @Override
    public boolean hasCameraVideo() {
        return this.applicationCall.hasCameraVideo();
    }

    @Override
    public boolean hasScreenShare() {
        return this.applicationCall.hasScreenShare();
    }

    /**
     * The room call has no id of its own; it reports the application call's id.
     */
    @Override
    public String id() {
        return applicationCall.id();
    }

    @Override
    public Date joinTime() {
        return joinTime;
    }


    /**
     * Leaving is a hangup of the application call; leaveTime() then depends on the end time that
     * call records.
     */
    @Override
    public void leave() {
        this.applicationCall.hangup();
    }

    /**
     * duration() treats a null value here as a room still in progress and measures up to the
     * current time.
     */
    @Override
    public Date leaveTime() {
        return applicationCall.endTime();
    }

    /**
     * Local tracks belong to the application call; this class holds no track of its own.
     */
    @Override
    public RTCVideoTrack localCameraTrack() {
        return applicationCall.localCameraTrack();
    }

    @Override
    public RTCVideoTrack localScreenShareTrack() {
        return applicationCall.localScreenShareTrack();
    }


    /**
     * Mute state lives in the application call; muted() reads it back from there.
     */
    @Override
    public void mute(boolean mute) throws ActionFailedException {
        this.applicationCall.mute(mute);
    }

    @Override
    public boolean muted() {
        return this.applicationCall.muted();
    }

    /**
     * Returns the room name fixed at construction, the same value sent as roomName in the custom
     * data.
     */
    @Override
    public String name() {
        return roomName;
    }

    @Override
    public RoomCallOptions options() {
        return options;
    }

    /**
     * Participants and remote videos come from the application call; this class keeps no copy.
     */
    @Override
    public List<Participant> participants() {
        return this.applicationCall.participants();
    }


    @Override
    public Map<String, RemoteVideo> remoteVideos() {
        return this.applicationCall.remoteVideos();
    }

    /**
     * Sent through the application call, which may raise ActionFailedException.
     */
    @Override
    public void sendDTMF(final String dtmf) throws ActionFailedException {
        this.applicationCall.sendDTMF(dtmf);
    }

    /**
     * There is no null check: a null listener makes the next relayed event throw
     * NullPointerException inside the adapter.
     */
    @Override
    public void setEventListener(RoomCallEventListener roomCallEventListener) {
        this.roomCallEventListener = roomCallEventListener;
    }

    /**
     * The speaker setting is stored and applied by the application call, and the getter below
     * reads it back.
     */
    @Override
    public void speakerphone(boolean enableSpeaker) {
        this.applicationCall.speakerphone(enableSpeaker);
    }

    @Override
    public boolean speakerphone() {
        return this.applicationCall.speakerphone();
    }

    /**
     * Screen capture is started on the application call with the given capturer; stopScreenShare
     * ends it there, and hasScreenShare reports its state.
     */
    @Override
    public void startScreenShare(final ScreenCapturer screenCapturer) throws ActionFailedException {
        this.applicationCall.startScreenShare(screenCapturer);
    }

    /**
     * Status is read from the application call rather than tracked from room events.
     */
    @Override
    public CallStatus status() {
        return applicationCall.status();
    }


    @Override
    public void stopScreenShare() throws ActionFailedException {
        this.applicationCall.stopScreenShare();
    }
}
