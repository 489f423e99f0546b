/*
 * Implements a one-to-one WebRTC call on the basic call. Local media actions (camera, orientation,
 * screen share) are delegated to the inherited defaultApplicationCall, and that call's
 * conference-style events are turned into call-level callbacks on a WebrtcCallEventListener. Local
 * camera and screen-share events pass straight through. Participant events are filtered to the
 * counterpart by matching endpoint identifiers and reported as remote events. Remote tracks are
 * cached in remoteVideo as they are added or removed, and the remote queries answer from that
 * cache. The counterpart's audio mute state seen while joining is stored and replayed as
 * onRemoteMuted once the call is established.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.application.Participant;
import com.brarotro.webrtc.sdk.api.call.WebrtcCall;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.options.WebrtcCallOptions;
import com.brarotro.webrtc.sdk.api.conference.RemoteVideo;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.WebrtcCallEventListener;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.CameraVideoUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ConferenceJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantCameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantCameraVideoRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantJoiningEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantMutedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantScreenShareRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantUnmutedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.DefaultBasicCall;
import com.brarotro.webrtc.sdk.impl.event.DefaultApplicationCallEventListener;

import java.util.List;
import java.util.Map;

public class DefaultWebrtcCall extends DefaultBasicCall implements WebrtcCall {

    protected WebrtcCallEventListener webrtcCallEventListener;
    protected WebrtcCallOptions callOptions;
    /**
     * Both slots start empty, so the remote queries report no video until the counterpart's first
     * track arrives. The participant video handlers fill and clear these slots.
     */
    protected RemoteVideo remoteVideo = new RemoteVideo(null, null);

    /**
     * Last known muted flag of the counterpart's audio, taken from join-time participant data. It
     * stays false until a join event names the counterpart, and only onEstablished reads it, so a
     * mute seen before establishment is reported then.
     */
    private boolean emitMutedEvent = false;

    /**
     * Leaves listener and options null, so setEventListener must be called before events arrive,
     * because every relay callback calls the listener without a null check. customData() needs
     * options as well.
     */
    public DefaultWebrtcCall(Endpoint from, Endpoint to) {
        this(null, null, from, to);
    }

    public DefaultWebrtcCall(WebrtcCallEventListener eventListener, WebrtcCallOptions options, Endpoint from, Endpoint to) {
        super(from, to);

        webrtcCallEventListener = eventListener;
        callOptions = options;
    }

    @Override
    public VideoOptions.CameraOrientation cameraOrientation() {
        // Orientation is both read and set through the underlying call, so this object keeps no
        // orientation value of its own.
        return defaultApplicationCall.cameraOrientation();
    }

    @Override
    public void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation) {
        defaultApplicationCall.cameraOrientation(cameraOrientation);
    }

    @Override
    public void cameraVideo(boolean enabled) throws ActionFailedException {
        defaultApplicationCall.cameraVideo(enabled);
    }

    /**
     * Reads through options(), so it requires options to have been passed to the four-argument
     * constructor.
     */
    @Override
    public Map<String, String> customData() {
        return options().getCustomData();
    }

    /**
     * Returns a new relay on each call. Every participant event is checked with equals against
     * counterpart().identifier(), so events about other members are dropped. Example: if a
     * ParticipantCameraVideoAddedEvent names endpoint "user-2" while the counterpart is "user-1",
     * neither remoteVideo nor the listener is touched.
     */
    protected ApplicationCallEventListener getApplicationCallEventListener() {
        return new DefaultApplicationCallEventListener() {
            @Override
            public void onCameraVideoAdded(CameraVideoAddedEvent event) {
                webrtcCallEventListener.onCameraVideoAdded(event);
            }

            @Override
            public void onCameraVideoRemoved() {
                webrtcCallEventListener.onCameraVideoRemoved();
            }

            @Override
            public void onCameraVideoUpdated(CameraVideoUpdatedEvent event) {
                webrtcCallEventListener.onCameraVideoUpdated(event);
            }

            // Only records the counterpart's audio muted flag; no listener callback fires here. If
            // the counterpart appears twice, the last entry wins. If it is absent, the previous
            // flag is kept.
            @Override
            public void onConferenceJoined(ConferenceJoinedEvent event) {
                List<Participant> participants = event.getParticipants();
                for (Participant participant : participants) {
                    if (participant.getEndpoint().identifier().equals(counterpart().identifier()))
                        emitMutedEvent = participant.getMedia().getAudio().getMuted();
                }
            }

            @Override
            public void onEarlyMedia(CallEarlyMediaEvent event) {
                webrtcCallEventListener.onEarlyMedia(event);
            }

            @Override
            public void onError(ErrorEvent event) {
                webrtcCallEventListener.onError(event);
            }

            // Establishment is reported first, so the listener always sees onRemoteMuted after
            // onEstablished. The flag is not cleared here, so each establishment event replays it.
            @Override
            public void onEstablished(CallEstablishedEvent event) {
                webrtcCallEventListener.onEstablished(event);

                if (emitMutedEvent)
                    webrtcCallEventListener.onRemoteMuted();
            }

            @Override
            public void onHangup(CallHangupEvent event) {
                webrtcCallEventListener.onHangup(event);
            }

            // The cache is updated before the listener is told, so hasRemoteCameraVideo() and
            // remoteCameraTrack() already show the new track inside onRemoteCameraVideoAdded. The
            // event is rewrapped as a plain CameraVideoAddedEvent carrying the same track.
            @Override
            public void onParticipantCameraVideoAdded(ParticipantCameraVideoAddedEvent event) {
                if (event.getParticipant().getEndpoint().identifier().equals(counterpart().identifier())) {
                    remoteVideo.setCamera(event.getVideoTrack());
                    webrtcCallEventListener.onRemoteCameraVideoAdded(new CameraVideoAddedEvent(event.getVideoTrack()));
                }
            }

            // Setting the slot to null is what makes hasRemoteCameraVideo() return false and
            // remoteCameraTrack() return null afterwards.
            @Override
            public void onParticipantCameraVideoRemoved(ParticipantCameraVideoRemovedEvent event) {
                if (event.getParticipant().getEndpoint().identifier().equals(counterpart().identifier())) {
                    remoteVideo.setCamera(null);
                    webrtcCallEventListener.onRemoteCameraVideoRemoved();
                }
            }

            // This handler and the joining handler only update the pending mute flag for the
            // counterpart; neither notifies the listener.
            @Override
            public void onParticipantJoined(ParticipantJoinedEvent event) {
                Participant participant = event.getParticipant();
                if (participant.getEndpoint().identifier().equals(counterpart().identifier()))
                    emitMutedEvent = participant.getMedia().getAudio().getMuted();
            }

            @Override
            public void onParticipantJoining(ParticipantJoiningEvent event) {
                Participant participant = event.getParticipant();
                if (participant.getEndpoint().identifier().equals(counterpart().identifier()))
                    emitMutedEvent = participant.getMedia().getAudio().getMuted();
            }

            // Mute changes after joining go straight to the listener and leave emitMutedEvent
            // untouched.
            @Override
            public void onParticipantMuted(ParticipantMutedEvent event) {
                if (event.getParticipant().getEndpoint().identifier().equals(counterpart().identifier()))
                    webrtcCallEventListener.onRemoteMuted();
            }

            // Mirrors the camera handler for the screen-share slot: the track is cached first,
            // then the listener gets a rewrapped ScreenShareAddedEvent.
            @Override
            public void onParticipantScreenShareAdded(ParticipantScreenShareAddedEvent event) {
                if (event.getParticipant().getEndpoint().identifier().equals(counterpart().identifier())) {
                    remoteVideo.setScreenShare(event.getVideoTrack());
                    webrtcCallEventListener.onRemoteScreenShareAdded(new ScreenShareAddedEvent(event.getVideoTrack()));
                }
            }

            @Override
            public void onParticipantScreenShareRemoved(ParticipantScreenShareRemovedEvent event) {
                if (event.getParticipant().getEndpoint().identifier().equals(counterpart().identifier())) {
                    remoteVideo.setScreenShare(null);
                    webrtcCallEventListener.onRemoteScreenShareRemoved();
                }
            }

            // Like the muted handler, this reports the change directly and does not reset the
            // stored join-time flag.
            @Override
            public void onParticipantUnmuted(ParticipantUnmutedEvent event) {
                if (event.getParticipant().getEndpoint().identifier().equals(counterpart().identifier())) {
                    webrtcCallEventListener.onRemoteUnmuted();
                }
            }

            @Override
            public void onRinging(CallRingingEvent event) {
                webrtcCallEventListener.onRinging(event);
            }

            // Local screen-share added and removed events skip the counterpart check and are
            // passed through as received.
            @Override
            public void onScreenShareAdded(ScreenShareAddedEvent event) {
                webrtcCallEventListener.onScreenShareAdded(event);
            }

            @Override
            public void onScreenShareRemoved() {
                webrtcCallEventListener.onScreenShareRemoved();
            }
        };
    }

    @Override
    public WebrtcCallEventListener getEventListener() {
        return webrtcCallEventListener;
    }

    @Override
    public boolean hasCameraVideo() {
        return defaultApplicationCall.hasCameraVideo();
    }

    /**
     * Answers from the cached remote slot instead of asking the underlying call, so it reflects
     * only the add and remove events handled above.
     */
    @Override
    public boolean hasRemoteCameraVideo() {
        return remoteVideo.getCamera() != null;
    }

    @Override
    public boolean hasRemoteScreenShare() {
        return remoteVideo.getScreenShare() != null;
    }

    @Override
    public boolean hasScreenShare() {
        return defaultApplicationCall.hasScreenShare();
    }

    /**
     * Local tracks are read from the delegated call, while remote tracks come from remoteVideo.
     */
    @Override
    public RTCVideoTrack localCameraTrack() {
        return defaultApplicationCall.localCameraTrack();
    }

    @Override
    public RTCVideoTrack localScreenShareTrack() {
        return defaultApplicationCall.localScreenShareTrack();
    }

    @Override
    public WebrtcCallOptions options() {
        return callOptions;
    }

    @Override
    public RTCVideoTrack remoteCameraTrack() {
        return remoteVideo.getCamera();
    }

    @Override
    public RTCVideoTrack remoteScreenShareTrack() {
        return remoteVideo.getScreenShare();
    }

    @Override
    public void setEventListener(WebrtcCallEventListener eventListener) {
        webrtcCallEventListener = eventListener;
    }

    /**
     * Start and stop are delegated unchanged, and any ActionFailedException from the underlying
     * call reaches the caller.
     */
    @Override
    public void startScreenShare(ScreenCapturer capturer) throws ActionFailedException {
        defaultApplicationCall.startScreenShare(capturer);
    }

    @Override
    public void stopScreenShare() throws ActionFailedException {
        defaultApplicationCall.stopScreenShare();
    }


}
