/*
 * Runs one application call from setup to teardown. Public API methods change local audio and
 * video and send signaling through the gateway. Replies and WebRTC callbacks come back as EventBus
 * events, and the @Subscribe methods apply remote descriptions, keep the participant and
 * remote-video maps up to date and notify the listener. The joinedConference flag decides whether
 * the call or the conference variants of the video events are acted on. Joining or leaving a
 * conference moves active local video onto a fresh publisher connection. mediaUpdateStatus allows
 * one local video change at a time, and a HangupEvent leads through finalizeCall to cleanup, which
 * disposes connections and unregisters from the bus.
 */
package com.brarotro.webrtc.sdk.impl.call;

import app.webrtc.CallStatsCollector;
import app.webrtc.LogUploader;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.application.ApplicationCall;
import com.brarotro.webrtc.sdk.api.application.Participant;
import com.brarotro.webrtc.sdk.api.application.ParticipantState;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.conference.RemoteVideo;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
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
import com.brarotro.webrtc.sdk.api.event.application.ScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import application.JoinVideoCallErrorEvent;
import application.JoinedApplicationConferenceEvent;
import application.JoinedVideoCallEvent;
import application.LeftApplicationConferenceErrorEvent;
import application.ParticipantMediaChangedEvent;
import application.PublishVideoCallErrorEvent;
import application.PublishedVideoCallEvent;
import application.RTCParticipantStartedTalkingEvent;
import application.RTCParticipantStoppedTalkingEvent;
import application.SubscribedVideoEvent;
import application.UnpublishedVideoCallEvent;
import application.UpdatedVideoEvent;

import events.CallAcceptedEvent;
import events.CallResponseEvent;
import events.HangupEvent;
import events.IceCandidateEvent;
import events.IceConnectedEvent;
import events.IceFailedEvent;
import events.RingingEvent;
import events.TrickleIceEvent;

import conference.JoinVideoConferenceErrorEvent;
import conference.JoinedVideoConferenceEvent;
import conference.PublishVideoConferenceErrorEvent;
import conference.PublishedVideoConferenceEvent;
import conference.SubscribeVideoConferenceErrorEvent;
import conference.UnpublishedVideoConferenceEvent;

import app.call.signaling.SignalingJson;

import logs.LogEvent;

import app.webrtc2.DtmfSenders;
import app.webrtc2.WebRtcFactory;

import app.settings.CallSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.wifi.WifiLockHolder;

import app.media2.AudioMedia;
import app.media2.CameraMedia;
import app.media2.ScreenShareMedia;

import sdp.observer.LoggingSdpObserver;
import sdp.observer.PeerConnectionEventObserver;

import util.webrtc.MapFactory;
import util.webrtc.SimulcastGroupEditor;
import util.webrtc.TaskRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import logging.Logger;

import org.webrtc.DtmfSender;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

/**
 * Implements API methods available for {@link ApplicationCall}
 * Communication with the Gateway, which stands as a signaling server, is done through {@link Gateway}
 * Communication between the SDK and the underlying WebRTC library is done through {@link org.webrtc.PeerConnection}
 * <p>
 * The SDK uses separate {@link org.webrtc.PeerConnection} objects for audio, published video and subscribed video.
 * The events which they produce are translated to API events and trigger {@link ApplicationCallEventListener} callbacks.
 * These events are subscribed to and received through {@link Subscribe} methods implemented by {@link DefaultApplicationCall}.
 */

public class DefaultApplicationCall implements ApplicationCall {

    private static final Logger LOGGER = Logger.getLogger(DefaultApplicationCall.class.getName());
    /**
     * startScreenShare compares the screen-capture intent result against this value; any other
     * result returns quietly without starting a share and without throwing.
     */
    private static final int CAPTURE_PERMISSION_GRANTED = Activity.RESULT_OK;

    /**
     * Null until createAudioPeerConnection runs. addIceCandidate, setRemoteDescription, sendDTMF
     * and cleanup all use it, but only cleanup checks it for null first.
     */
    protected PeerConnection audioPeerConnection;
    /**
     * Built once per call from the context and shared with both the AudioMedia handler and the
     * WifiLockHolder, so all three work on the same call settings.
     */
    private final CallSettings rtcAudioHandler;
    protected AudioMedia audioMediaHandler;
    /**
     * Acquired in the constructor, activated when the call is established or early media starts,
     * and released in cleanup.
     */
    protected final WifiLockHolder callFlowManager;
    
    private final Context context;
    private final PeerConnectionFactory peerConnectionFactory;
    private final LogUploader logService;

    /**
     * Moves from INITIALIZING to RINGING, then to ESTABLISHED, then to FINISHING when the local
     * user hangs up, and to FINISHED in finalizeCall. callInProgress and onRTCDisconnectedEvent
     * both branch on it.
     */
    protected CallStatus callStatus = CallStatus.INITIALIZING;
    /**
     * Holds the start, establish and end times. The establish time is set only by
     * emitEstablishedEvent, and emitEstablishedEvent uses it to tell early media apart from a real
     * establishment.
     */
    private final CallDuration callDuration;
    protected CallOptions callOptions;
    protected String callId;
    protected String applicationId;
    private final String currentParticipantIdentity;
    /**
     * Seeded from the call options and changed only by cameraOrientation. createLocalVideoStream
     * reads it whenever camera capture starts.
     */
    protected VideoOptions.CameraOrientation localCameraOrientation;

    /**
     * Keyed by endpoint identifier. Each RemoteVideo holds a camera slot and a screen-share slot,
     * and removeUserIfNeeded drops the entry once both slots are null.
     */
    private final Map<String, RemoteVideo> participantVideos;
    /**
     * Non-null from createLocalVideoStream until the camera is removed or the publisher is cleaned
     * up without migration. hasCameraVideo also requires the handler to be active.
     */
    private CameraMedia cameraVideoMediaHandler;
    private ScreenShareMedia screenShareVideoMediaHandler;
    /**
     * Set to ADDING_VIDEO or REMOVING_VIDEO before a publisher change. It returns to IDLE when the
     * publisher answer is applied or when videoPublisherCleanup(false) runs; until then
     * validateMediaUpdateStatus rejects further video changes.
     */
    private MediaUpdateStatus mediaUpdateStatus = MediaUpdateStatus.IDLE;
    private PeerConnection videoPublisherPeerConnection;
    private PeerConnection videoSubscriberPeerConnection;
    /**
     * Set by the joined-conference event and cleared by the left-conference event. Call-variant
     * video handlers return when it is true, conference-variant handlers return when it is false,
     * and participant handlers ignore events while it is false.
     */
    private boolean joinedConference;

    /**
     * Keyed by endpoint identifier and filled only while in a conference.
     * fillParticipantsForParticipantStreams reads it so that stream events carry the stored
     * participant objects.
     */
    private final Map<String, Participant> conferenceParticipants;
    /**
     * Keyed by the subscriber transceiver mid, which the subscriber track callback uses for its
     * lookup. The whole map is replaced on each subscribed or updated video event.
     */
    private Map<String, ParticipantStream> participantStreams;
    /**
     * Holds trickled remote candidates received before the audio remote description was applied.
     * setRemoteCandidates applies them in arrival order and then empties the list.
     */
    private List<IceCandidate> remoteCandidates;
    private boolean hasRemoteDescription;
    /**
     * Copied from the call response. onRTCIceConnectedEvent reads it to report early media instead
     * of establishment.
     */
    private boolean isEarlyMedia;
    /**
     * Set once DtmfSenders reports SERVICE_UNAVAILABLE. From then on sendDTMF sends tones through
     * signaling instead of through the media path.
     */
    private boolean dtmfUnavailable;
    private DtmfSender dtmfSender;

    /**
     * Created together with the audio connection. If present, finalizeCall stops it and logs each
     * sampled stats entry and the final totals before cleanup.
     */
    private CallStatsCollector peerConnectionMediaMonitor;

    protected final Gateway gateway;
    protected final EventBus eventBus;
    protected ApplicationCallEventListener applicationCallEventListener;

    public DefaultApplicationCall(Gateway gateway,
                                  EventBus eventBus,
                                  Context context,
                                  ApplicationCallEventListener applicationCallEventListener,
                                  CallOptions callOptions,
                                  String currentParticipantIdentity,
                                  String applicationId,
                                  String token) {

        // Gives each call made through the public constructor a fresh random UUID as its call id.
        // The package-private constructor lets the id be passed in directly.
        this(gateway, eventBus, context, applicationCallEventListener, callOptions, currentParticipantIdentity, applicationId, UUID.randomUUID().toString(), token);
    }

    DefaultApplicationCall(Gateway gateway,
                           EventBus eventBus,
                           Context context,
                           ApplicationCallEventListener applicationCallEventListener,
                           CallOptions callOptions,
                           String currentParticipantIdentity,
                           String applicationId,
                           String callId,
                           String token) {
        this.gateway = gateway;
        this.eventBus = eventBus;
        this.context = context;
        this.applicationCallEventListener = applicationCallEventListener;
        this.callId = callId;
        this.callOptions = callOptions;
        // Calls getVideoOptions on the options, so the options must carry non-null video options
        // even for an audio-only call.
        this.localCameraOrientation = callOptions.getVideoOptions().getCameraOrientation();

        this.conferenceParticipants = new HashMap<>();
        this.participantVideos = new HashMap<>();
        this.participantStreams = new HashMap<>();
        this.remoteCandidates = new ArrayList<>();

        // Each call creates its own factory, call settings and lock holder from the context. Every
        // peer connection and media handler of this call is built from this one factory.
        peerConnectionFactory = WebRtcFactory.createPeerConnectionFactory(context);
        rtcAudioHandler = WebRtcFactory.createCallSettings(context);
        callFlowManager = WebRtcFactory.createWifiLockHolder(context, rtcAudioHandler);

        // audioPeerConnection is still null here. createLocalAudioStream later hands the real
        // connection to this handler through setConnection, before it starts audio.
        audioMediaHandler = new AudioMedia(audioPeerConnection, peerConnectionFactory, rtcAudioHandler);
        callDuration = new CallDuration();
        this.currentParticipantIdentity = currentParticipantIdentity;
        this.applicationId = applicationId;
        // The uploader collects LogEvents during the call, including the stats written by
        // finalizeCall, and cleanup flushes it.
        this.logService = new LogUploader(token, gateway.getConfig());

        // These two steps come last, after every field is set, because once registered the bus can
        // deliver events to the handlers, which read this state.
        callFlowManager.acquire();
        eventBus.register(this);
    }

    @Override
    public ApplicationCallEventListener getEventListener() {
        return applicationCallEventListener;
    }

    /**
     * True for every status except FINISHING and FINISHED, so it covers INITIALIZING, RINGING and
     * ESTABLISHED.
     */
    private boolean callInProgress() {
        return callStatus != CallStatus.FINISHING && callStatus != CallStatus.FINISHED;
    }

    @Override
    public int duration() {
        return callDuration.duration();
    }

    @Override
    public String id() {
        return callId;
    }

    @Override
    public Map<String, String> customData() {
        // A null custom-data map is replaced by a new empty map on each call. A non-null map is
        // returned exactly as getCustomData gives it.
        Map<String, String> customData = callOptions().getCustomData();
        return customData == null ? new HashMap<>() : customData;
    }

    @Override
    public CallOptions callOptions() {
        return callOptions;
    }

    @Override
    public VideoOptions.CameraOrientation cameraOrientation() {
        return localCameraOrientation;
    }

    @Override
    public void cameraOrientation(VideoOptions.CameraOrientation newCameraOrientation) {
        // Asking for the orientation already in use does nothing and fires no event.
        if (newCameraOrientation == localCameraOrientation) {
            return;
        }
        // Without camera video, the orientation is only stored for the next camera start.
        if (cameraVideoMediaHandler == null) {
            localCameraOrientation = newCameraOrientation;
            return;
        }

        // Capture is stopped, switched and restarted in this order. The stored orientation changes
        // only after all three succeed, so if any step throws, the old value stays and the
        // listener gets onError with an unknown-error code carrying the exception message.
        try {
            cameraVideoMediaHandler.stopCapturing();
            cameraVideoMediaHandler.switchCamera(newCameraOrientation);
            cameraVideoMediaHandler.startCapturing();
            localCameraOrientation = newCameraOrientation;

            if (applicationCallEventListener != null) {
                applicationCallEventListener.onCameraVideoUpdated(new CameraVideoUpdatedEvent(cameraVideoMediaHandler.getVideoTrack()));
            }
        } catch (Exception e) {
            if (applicationCallEventListener != null) {
                applicationCallEventListener.onError(new ErrorEvent(getUnknownErrorCode(e.getLocalizedMessage())));
            }
        }
    }

    @Override
    public Date startTime() {
        return callDuration.getStartTime();
    }

    @Override
    public Date establishTime() {
        return callDuration.getEstablishTime();
    }

    @Override
    public Date endTime() {
        return callDuration.getEndTime();
    }

    @Override
    public String applicationId() {
        return applicationId;
    }

    @Override
    public CallStatus status() {
        return callStatus;
    }

    @Override
    public void speakerphone(boolean speakerphone) {
        audioMediaHandler.setSpeakerphone(speakerphone);
    }

    @Override
    public boolean speakerphone() {
        return audioMediaHandler.isSpeakerphone();
    }

    @Override
    public void hangup() {
        // A second hangup, or a hangup after the remote side ended the call, returns here without
        // sending anything.
        if (!callInProgress()) {
            return;
        }

        callStatus = CallStatus.FINISHING;
        // Resetting the description flag and the candidate buffer makes trickle candidates that
        // arrive after hangup go into a fresh list instead of into the closing connection.
        hasRemoteDescription = false;
        remoteCandidates = new ArrayList<>();
        gateway.sendMessage(SignalingJson.buildHangup(callId, "Normal call clearing"));
        // The local HangupEvent reaches onRTCHangupEvent, which finalizes the call and reports
        // NORMAL_HANGUP to the listener. The status is FINISHING, not FINISHED, so that handler
        // does not skip it.
        eventBus.post(new HangupEvent(ErrorCode.NORMAL_HANGUP));
    }

    @Override
    public void mute(boolean muted) throws ActionFailedException {
        // Local audio is muted first. The current user's own participant record is then updated if
        // it exists, which only happens inside a conference, and finally the mute state is
        // signaled to the gateway.
        audioMediaHandler.setMuted(muted);

        Participant muteParticipant = conferenceParticipants.get(currentParticipantIdentity);
        if (muteParticipant != null) {
            muteParticipant.getMedia().getAudio().setMuted(muted);
        }

        gateway.sendMessage(SignalingJson.buildMute(callId, muted));
    }

    @Override
    public boolean muted() {
        return audioMediaHandler.isMuted();
    }

    @Override
    public void startScreenShare(ScreenCapturer screenCapturer) throws ActionFailedException {
        // The permission check comes before validateMediaUpdateStatus, so a denied capture returns
        // quietly even while another video change is pending.
        if (screenCapturer.getScreenCaptureIntentResult() != CAPTURE_PERMISSION_GRANTED) {
            return;
        }

        // Throws MEDIA_ERROR while a video change is pending. Asking to start a share that is
        // already active returns without any event.
        validateMediaUpdateStatus();
        if (hasScreenShare()) {
            return;
        }

        addLocalScreenShareVideo(screenCapturer);
    }

    @Override
    public void stopScreenShare() throws ActionFailedException {
        validateMediaUpdateStatus();
        if (!hasScreenShare()) {
            return;
        }

        removeLocalScreenShareVideo();
    }

    @Override
    public void sendDTMF(String tones) throws ActionFailedException {
        // Only digits, '*', '#' and the letters A to D are accepted. For example "12#" passes,
        // while "12E" or a null string throws MEDIA_ERROR before any sender is looked up.
        if (tones == null || !tones.matches("[0-9*#A-D]*")) {
            throw new ActionFailedException(ErrorCode.MEDIA_ERROR);
        }

        // The sender is fetched lazily and kept once found. SERVICE_UNAVAILABLE only sets the flag
        // so the tones fall through to signaling, and any other error is rethrown as MEDIA_ERROR.
        // While the sender stays null, each call asks DtmfSenders again.
        if (dtmfSender == null) {
            try {
                dtmfSender = DtmfSenders.getDtmfSender(audioPeerConnection);
            } catch (ActionFailedException e) {
                ErrorCode errorCode = e.getErrorCode();
                if (errorCode.equals(ErrorCode.SERVICE_UNAVAILABLE)) {
                    dtmfUnavailable = true;
                } else {
                    throw new ActionFailedException(ErrorCode.MEDIA_ERROR, e);
                }
            }
        }

        // Without a usable DTMF sender the tones are sent through signaling
        if (dtmfSender != null && !dtmfUnavailable) {
            // org.webrtc's insertDtmf takes the tone duration and the gap between tones in
            // milliseconds, so each tone plays for 500 ms with 50 ms between tones. The signaling
            // path uses the same 500 ms duration.
            dtmfSender.insertDtmf(tones, 500, 50);
        } else {
            String dtmfMessage = SignalingJson.buildDtmfInfo(new CallIdentifier(callId, null), tones, 500);
            gateway.sendMessage(dtmfMessage);
        }
    }

    @Override
    public boolean hasCameraVideo() {
        return cameraVideoMediaHandler != null && cameraVideoMediaHandler.isActive();
    }

    @Override
    public boolean hasScreenShare() {
        return screenShareVideoMediaHandler != null && screenShareVideoMediaHandler.isActive();
    }

    @Override
    public void cameraVideo(boolean enabled) throws ActionFailedException {
        validateMediaUpdateStatus();
        // validateMediaUpdateStatus runs first, so even a call that would change nothing throws
        // while another video change is pending. For example, cameraVideo(true) with the camera
        // already active returns quietly only when the status is IDLE.
        if (enabled == hasCameraVideo()) {
            return;
        }

        if (enabled) {
            addLocalCameraVideo();
        } else {
            removeLocalCameraVideo();
        }
    }

    @Override
    public RTCVideoTrack localScreenShareTrack() {
        return screenShareVideoMediaHandler != null ?
                screenShareVideoMediaHandler.getVideoTrack() :
                null;
    }

    @Override
    public RTCVideoTrack localCameraTrack() {
        return cameraVideoMediaHandler != null ?
                cameraVideoMediaHandler.getVideoTrack() :
                null;
    }

    @Override
    public Map<String, RemoteVideo> remoteVideos() {
        // The returned map is a shallow copy made with HashMap's copy constructor. Callers cannot
        // add or remove entries in the internal map, but the RemoteVideo objects in it are shared.
        return new HashMap<>(participantVideos);
    }

    @Override
    public List<Participant> participants() {
        return new ArrayList<>(conferenceParticipants.values());
    }

    /**
     * The first track for an endpoint creates a RemoteVideo with an empty screen-share slot. A
     * later camera track fills the camera slot of the existing entry. The listener is told in both
     * cases.
     */
    private void addCameraVideo(RTCVideoTrack videoTrack,
                                Participant participant,
                                RemoteVideo remoteVideo) {

        if (remoteVideo == null) {
            remoteVideo = new RemoteVideo(videoTrack, null);
            participantVideos.put(participant.getEndpoint().identifier(), remoteVideo);
        } else {
            remoteVideo.setCamera(videoTrack);
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantCameraVideoAdded(new ParticipantCameraVideoAddedEvent(participant, videoTrack));
        }
    }

    /**
     * Failures are logged and swallowed, so one rejected candidate does not stop
     * setRemoteCandidates from applying the rest of the buffer.
     */
    private void addIceCandidate(IceCandidate iceCandidate) {
        try {
            audioPeerConnection.addIceCandidate(iceCandidate);
        } catch (Exception e) {
            LOGGER.info(String.format("[APPLICATION CALL] Could not addIceCandidate: %s", e.getMessage()));
        }
    }

    private void addLocalCameraVideo() {
        // The status is marked before the stream is built. It returns to IDLE when the publisher
        // answer is applied, or through videoPublisherCleanup(false) if negotiation fails.
        mediaUpdateStatus = MediaUpdateStatus.ADDING_VIDEO;
        createLocalVideoStream();
        // The joinedConference field is passed through, so the same offer is published as a call
        // video or as a conference video depending on where the call currently is.
        negotiateVideoPublisher(joinedConference);
    }

    private void addLocalScreenShareVideo(ScreenCapturer screenCapturer) {
        mediaUpdateStatus = MediaUpdateStatus.ADDING_VIDEO;
        // The camera may already have created the publisher connection. Reusing it puts both local
        // tracks on one connection, described by one offer.
        if (videoPublisherPeerConnection == null) {
            createVideoPublisherPeerConnection();
        }

        screenShareVideoMediaHandler = new ScreenShareMedia(peerConnectionFactory, videoPublisherPeerConnection, context);
        // If the system stops the media projection, the share is stopped through the public
        // method. When another video change is pending, that method throws, the exception is only
        // logged, and the share handler stays in place.
        screenShareVideoMediaHandler.start(screenCapturer, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LOGGER.debug("User revoked permission to capture the screen.");
                try {
                    stopScreenShare(); // stop ongoing capture
                } catch (ActionFailedException e) {
                    LOGGER.warn("User media already updating");
                }
            }
        });
        screenShareVideoMediaHandler.startCapturing();
        negotiateVideoPublisher(joinedConference);

        // The listener hears about the share as soon as the offer is started, before the gateway's
        // answer is applied.
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onScreenShareAdded(new ScreenShareAddedEvent(screenShareVideoMediaHandler.getVideoTrack()));
        }
    }

    /**
     * The stream type picks the slot the track goes into. A stream that is neither camera nor
     * screen share adds nothing and fires no event.
     */
    private void addRemoteVideo(RTCVideoTrack videoTrack, ParticipantStream participantStream) {
        Participant participant = participantStream.getParticipant();

        RemoteVideo remoteVideo = participantVideos.get(participant.getEndpoint().identifier());
        if (isCameraVideo(participantStream)) {
            addCameraVideo(videoTrack, participant, remoteVideo);
        } else if (isScreenShare(participantStream)) {
            addScreenShare(videoTrack, participant, remoteVideo);
        }
    }

    private void addScreenShare(RTCVideoTrack videoTrack, Participant participant, RemoteVideo remoteVideo) {
        if (remoteVideo == null) {
            remoteVideo = new RemoteVideo(null, videoTrack);
            participantVideos.put(participant.getEndpoint().identifier(), remoteVideo);
        } else {
            remoteVideo.setScreenShare(videoTrack);
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantScreenShareAdded(new ParticipantScreenShareAddedEvent(participant, videoTrack));
        }
    }

    private void cleanup() {
        // Flushing the log uploader and disposing the audio connection are handed to
        // TaskRunner.runSerial, while the rest of the teardown below runs directly on the calling
        // thread.
        TaskRunner.runSerial(() -> logService.flush());
        if (audioPeerConnection != null) {
            TaskRunner.runSerial(audioPeerConnection::dispose);
            audioMediaHandler.stop();
        }

        // Once unregistered, no further bus events reach this object, so a late reply cannot
        // restart a flow on a connection that is about to be disposed.
        callFlowManager.release();
        eventBus.unregister(this);
        Logger.release();

        participantsCleanup();
        // The false argument also stops capture, releases both local media handlers and resets
        // mediaUpdateStatus to IDLE, not only disposing the publisher connection.
        videoPublisherCleanup(false);
        videoSubscriberCleanup();
    }

    private void emitEstablishedEvent() {
        // The check makes this idempotent. onEstablished and the establish time are produced at
        // most once, whether CallAcceptedEvent or IceConnectedEvent arrives first. Early media sets
        // ESTABLISHED without an establish time, so the acceptance that follows still produces them.
        if (callStatus != CallStatus.ESTABLISHED || callDuration.getEstablishTime() == null) {
            callFlowManager.activate();
            callStatus = CallStatus.ESTABLISHED;
            callDuration.setCallEstablished();

            if (applicationCallEventListener != null) {
                applicationCallEventListener.onEstablished(new CallEstablishedEvent());
            }
        }
    }

    /**
     * Boolean.TRUE.equals treats both false and null as "not deaf", so anything but TRUE produces
     * an undeaf event. The caller only passes values it has already checked for null.
     */
    private void emitParticipantDeafEvent(Participant participant, Boolean muted) {
        if (applicationCallEventListener != null) {
            if (Boolean.TRUE.equals(muted)) {
                applicationCallEventListener.onParticipantDeaf(new ParticipantDeafEvent(participant));
            } else {
                applicationCallEventListener.onParticipantUndeaf(new ParticipantUndeafEvent(participant));
            }
        }
    }

    private void emitParticipantMutedEvent(Participant participant, Boolean muted) {
        if (applicationCallEventListener != null) {
            if (Boolean.TRUE.equals(muted)) {
                applicationCallEventListener.onParticipantMuted(new ParticipantMutedEvent(participant));
            } else {
                applicationCallEventListener.onParticipantUnmuted(new ParticipantUnmutedEvent(participant));
            }
        }
    }

    /**
     * Each stream's participant is swapped for the object stored under the same endpoint
     * identifier. Later video events then carry the record that mute and deaf updates change. An
     * identifier with no stored participant leaves the stream holding null.
     */
    private void fillParticipantsForParticipantStreams(Map<String, ParticipantStream> participantStreams) {
        for (ParticipantStream participantStream : participantStreams.values()) {
            String endpointIdentifier = participantStream.getParticipant().getEndpoint().identifier();
            Participant participant = conferenceParticipants.get(endpointIdentifier);
            participantStream.setParticipant(participant);
        }
    }

    private void finalizeCall(Runnable callback) {
        // The status becomes FINISHED before the stats fetch, which may finish later. A second
        // HangupEvent that arrives meanwhile is then ignored by onRTCHangupEvent.
        callDuration.setCallEnded();
        callStatus = CallStatus.FINISHED;

        if (peerConnectionMediaMonitor != null) {
            // Each history sample is logged as "call-media-stats" and the final totals as
            // "call-total-media-stats". All of them are added before cleanup queues the log flush.
            // The listener callback runs last, after cleanup.
            peerConnectionMediaMonitor.stopAndFetch(totalStats -> {
                for (CallStats stats : peerConnectionMediaMonitor.getHistory()) {
                    logService.addEvent(new LogEvent(stats.getTimestamp(), "call-media-stats", callId, MapFactory.singleEntryMap("stats", stats.toMap())));
                }

                logService.addEvent(new LogEvent(totalStats.getTimestamp(), "call-total-media-stats", callId, MapFactory.singleEntryMap("stats", totalStats.toMap())));

                cleanup();
                callback.run();
            });
        } else {
            cleanup();
            callback.run();
        }
    }

    /**
     * Pairs the mid of each active local transceiver with its video type, for the publish message.
     * With the camera only, the list has one CAMERA entry; with both, it has two; with neither, it
     * is empty.
     */
    private List<MidLabel> getMidLabels() {
        List<MidLabel> midLabels = new ArrayList<>();

        if (hasCameraVideo()) {
            midLabels.add(new MidLabel(
                    cameraVideoMediaHandler.getLocalMedia().getTransceiver().getMid(),
                    VideoType.CAMERA));
        }
        if (hasScreenShare()) {
            midLabels.add(new MidLabel(
                    screenShareVideoMediaHandler.getLocalMedia().getTransceiver().getMid(),
                    VideoType.SCREENSHARE));
        }

        return midLabels;
    }

    /**
     * Both publish failures end up here. The publisher connection and both local media handlers
     * are torn down and the status returns to IDLE, so the user must enable video again.
     */
    private void handlePublishVideoFlowError(String errorMessage) {
        videoPublisherCleanup(false);
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onError(new ErrorEvent(getUnknownErrorCode(errorMessage)));
        }
    }

    /**
     * Only the subscriber connection is disposed. Local video and the remote-video map are left as
     * they are.
     */
    private void handleSubscribeVideoFlowError(String errorMessage) {
        videoSubscriberCleanup();
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onError(new ErrorEvent(getUnknownErrorCode(errorMessage)));
        }
    }

    private boolean isCameraVideo(ParticipantStream participantStream) {
        return participantStream.getType().equals(VideoType.CAMERA);
    }

    private boolean isScreenShare(ParticipantStream participantStream) {
        return participantStream.getType().equals(VideoType.SCREENSHARE);
    }

    /**
     * The caller has already disposed the old publisher connection through
     * videoPublisherCleanup(true), which keeps the media handlers. Only active handlers are moved
     * onto the new connection and resumed. No offer is sent here.
     */
    private void migrateLocalVideos() {
        createVideoPublisherPeerConnection();

        if (hasCameraVideo()) {
            cameraVideoMediaHandler.setConnection(videoPublisherPeerConnection);
            cameraVideoMediaHandler.resume();
        }

        if (hasScreenShare()) {
            screenShareVideoMediaHandler.setConnection(videoPublisherPeerConnection);
            screenShareVideoMediaHandler.resume();
        }
    }

    /**
     * The parameter shadows the field, so callers can publish as a call or as a conference
     * regardless of the current flag. The answer arrives as a published call or conference event
     * and is applied by setVideoPublisherRemoteDescription.
     */
    private void negotiateVideoPublisher(boolean joinedConference) {
        videoPublisherPeerConnection.createOffer(new LoggingSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                String sdpString = sessionDescription.description;
                // The simulcast group is added before setLocalDescription, so the local
                // description and the SDP sent to the gateway are the same edited text.
                sdpString = SimulcastGroupEditor.addSimulcastGroup(sdpString);
                SessionDescription description = new SessionDescription(sessionDescription.type, sdpString);
                videoPublisherPeerConnection.setLocalDescription(new LoggingSdpObserver() {
                    @Override
                    public void onSetSuccess() {
                        // The mids are read only after the local description is set, since
                        // unified-plan transceivers get their mid when the local description is
                        // applied.
                        List<MidLabel> midLabels = getMidLabels();
                        gateway.sendMessage(SignalingJson.buildPublishVideo(callId, description.description, midLabels.toArray(new MidLabel[0]), SessionDescription.Type.OFFER, joinedConference));
                    }

                    @Override
                    public void onSetFailure(String s) {
                        LOGGER.warn("Failed to set local description.");
                        handlePublishVideoFlowError(s);
                    }
                }, description);
            }

            @Override
            public void onCreateFailure(String s) {
                LOGGER.warn("Failed to set local offer.");
                handlePublishVideoFlowError(s);
            }
        }, new MediaConstraints());
    }

    /**
     * Clears remote state only. Local media and the peer connections are handled by the two
     * cleanup methods.
     */
    private void participantsCleanup() {
        participantVideos.clear();
        conferenceParticipants.clear();
        participantStreams.clear();
    }

    /**
     * Audio candidates go onto the bus as "ice_candidate" with no role. onRTCIceCandidateEvent
     * forwards each one to the gateway, and a null candidate becomes an ICE-completed message.
     */
    private PeerConnection.Observer peerConnectionAudioObserver() {
        return new PeerConnectionEventObserver(iceCandidate -> eventBus.post(new IceCandidateEvent(iceCandidate, "ice_candidate", null)), eventBus);
    }

    private PeerConnection.Observer publisherPeerConnectionVideoObserver() {
        return new PeerConnectionEventObserver(iceCandidate -> {
            // The flag is read when each candidate is gathered, not when the observer is created.
            // Candidates therefore follow the current call or conference mode.
            String eventName = joinedConference ? "ice_candidate_video_conference" : "ice_candidate_video_call";
            eventBus.post(new IceCandidateEvent(iceCandidate, eventName, "publisher"));
        }, eventBus, true);
    }

    /**
     * Clears only the camera slot, drops the entry if the screen-share slot is empty too, and
     * tells the listener even when the endpoint had no entry.
     */
    private void removeCameraVideo(Participant participant) {
        String endpointIdentifier = participant.getEndpoint().identifier();
        RemoteVideo remoteVideo = participantVideos.get(endpointIdentifier);
        if (remoteVideo != null) {
            remoteVideo.setCamera(null);
            removeUserIfNeeded(remoteVideo, endpointIdentifier);
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantCameraVideoRemoved(new ParticipantCameraVideoRemovedEvent(participant));
        }
    }

    private void removeLocalCameraVideo() {
        // A handler with no transceiver has nothing negotiated. It is left in place and the status
        // stays unchanged.
        if (cameraVideoMediaHandler.getTransceiver() == null) { // nothing to remove
            return;
        }

        mediaUpdateStatus = MediaUpdateStatus.REMOVING_VIDEO;

        // The handler is taken now: the field is nulled below, before the queued task runs.
        CameraMedia cameraMedia = cameraVideoMediaHandler;
        TaskRunner.runSerial(() -> {
            try {
                cameraMedia.stopCapturing();
            } catch (Exception e) {
                LOGGER.warn(String.format("Error stopping VideoCapturer: %s", e.getMessage()));
                mediaUpdateStatus = MediaUpdateStatus.IDLE;
                if (applicationCallEventListener != null) {
                    applicationCallEventListener.onError(new ErrorEvent(getUnknownErrorCode(e.getLocalizedMessage())));
                }
            }
        });

        // The handler is released and the field cleared at once, so hasCameraVideo is false for
        // the branch below and getMidLabels leaves the camera out of a renegotiated offer.
        cameraVideoMediaHandler.release();
        cameraVideoMediaHandler = null;

        // If a screen share remains, the publisher is renegotiated with one track fewer. Otherwise
        // the whole video is unpublished, and the later unpublished event runs
        // videoPublisherCleanup(false), which disposes the connection and returns the status to
        // IDLE.
        if (!hasScreenShare()) {
            gateway.sendMessage(SignalingJson.buildUnpublishVideo(callId, joinedConference));
        } else {
            negotiateVideoPublisher(joinedConference);
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onCameraVideoRemoved();
        }
    }

    private void removeLocalScreenShareVideo() {
        if (screenShareVideoMediaHandler.getTransceiver() == null) { // nothing to remove
            return;
        }

        mediaUpdateStatus = MediaUpdateStatus.REMOVING_VIDEO;

        // The method reference binds the current handler when it is evaluated, so clearing the
        // field two lines later does not affect the queued stop. Unlike the camera path, an
        // exception in this stop is not caught here.
        TaskRunner.runSerial(screenShareVideoMediaHandler::stopCapturing);
        screenShareVideoMediaHandler.release();
        screenShareVideoMediaHandler = null;

        if (!hasCameraVideo()) {
            gateway.sendMessage(SignalingJson.buildUnpublishVideo(callId, joinedConference));
        } else {
            negotiateVideoPublisher(joinedConference);
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onScreenShareRemoved();
        }
    }

    /**
     * Must run before participantStreams is replaced, because it walks the old map. For example,
     * with old mids {0: camera of A, 1: screen share of A} and new mids {0}, mid 1 is missing and
     * A's screen share is removed. Streams that are still present are left alone.
     */
    private void removeNonExistingStreams(Map<String, ParticipantStream> updatedStreams) {
        for (String streamId : participantStreams.keySet()) {
            if (!updatedStreams.containsKey(streamId)) { // remove absent stream
                ParticipantStream participantStream = participantStreams.get(streamId);
                Participant participant = participantStream.getParticipant();
                if (isCameraVideo(participantStream)) {
                    removeCameraVideo(participant);
                } else if (isScreenShare(participantStream)) {
                    removeScreenShare(participant);
                }
            }
        }
    }

    private void removeScreenShare(Participant participant) {
        String endpointIdentifier = participant.getEndpoint().identifier();
        RemoteVideo remoteVideo = participantVideos.get(endpointIdentifier);
        if (remoteVideo != null) {
            remoteVideo.setScreenShare(null);
            removeUserIfNeeded(remoteVideo, endpointIdentifier);
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantScreenShareRemoved(new ParticipantScreenShareRemovedEvent(participant));
        }
    }

    /**
     * For example, removing the camera while a screen share remains keeps the entry; removing the
     * last remaining track drops the endpoint from remoteVideos.
     */
    private void removeUserIfNeeded(RemoteVideo remoteVideo, String endpointIdentifier) {
        if (remoteVideo.getScreenShare() == null && remoteVideo.getCamera() == null) {
            participantVideos.remove(endpointIdentifier);
        }
    }

    /**
     * Success marks the description as set and applies the buffered candidates. Failure sends a
     * hangup to the gateway and posts a local HangupEvent with an unknown-error code.
     */
    private void setRemoteDescription(SessionDescription sessionDescription) {
        TaskRunner.runSerial(() -> {
            audioPeerConnection.setRemoteDescription(new LoggingSdpObserver() {
                @Override
                public void onSetSuccess() {
                    setRemoteCandidates();
                }

                @Override
                public void onSetFailure(String s) {
                    LOGGER.warn("Failed to set remote description.");
                    handleCallFlowError(s, true);
                }
            }, sessionDescription);
        });
    }

    /**
     * Applying the gateway's answer completes a publisher change, so success is the usual point
     * where mediaUpdateStatus returns to IDLE and the next video change is allowed.
     */
    private void setVideoPublisherRemoteDescription(SessionDescription sessionDescription) {
        TaskRunner.runSerial(() -> {
            videoPublisherPeerConnection.setRemoteDescription(new LoggingSdpObserver() {
                @Override
                public void onSetSuccess() {
                    mediaUpdateStatus = MediaUpdateStatus.IDLE;
                }

                @Override
                public void onSetFailure(String errorMessage) {
                    LOGGER.warn("Failed to set remote description.");
                    handlePublishVideoFlowError(errorMessage);
                }
            }, sessionDescription);
        });
    }

    /**
     * Answers the gateway's subscriber offer in four steps: set remote, create answer, set local,
     * send. Each step starts only from the success callback of the one before, and any failure
     * disposes the subscriber connection and reports an unknown error.
     */
    private void setVideoSubscriberRemoteDescriptionAndCreateAnswer(SessionDescription description) {
        TaskRunner.runSerial(() -> videoSubscriberPeerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
                videoSubscriberPeerConnection.createAnswer(new LoggingSdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        videoSubscriberPeerConnection.setLocalDescription(new LoggingSdpObserver() {
                            @Override
                            public void onSetSuccess() {
                                // The answer goes back as a start-video-conference message of type
                                // ANSWER, with no second argument.
                                gateway.sendMessage(SignalingJson.buildStartVideoConference(callId, null, sessionDescription.description, SessionDescription.Type.ANSWER));
                            }

                            @Override
                            public void onSetFailure(String errorMessage) {
                                LOGGER.warn("Failed to set local description.");
                                handleSubscribeVideoFlowError(errorMessage);
                            }
                        }, sessionDescription);
                    }

                    @Override
                    public void onCreateFailure(String errorMessage) {
                        LOGGER.warn("Failed to create local answer");
                        handleSubscribeVideoFlowError(errorMessage);
                    }
                }, new MediaConstraints());
            }

            @Override
            public void onSetFailure(String errorMessage) {
                LOGGER.warn("Failed to set remote description.");
                handleSubscribeVideoFlowError(errorMessage);
            }
        }, description));
    }

    /**
     * When a remote track arrives, its transceiver mid is looked up in participantStreams. The map
     * is set before the description is applied, and the receiver track is cast to VideoTrack
     * before it is wrapped.
     */
    private PeerConnection.Observer subscriberPeerConnectionVideoObserver() {
        return new PeerConnectionEventObserver(
                candidate -> eventBus.post(new IceCandidateEvent(candidate, "ice_candidate_video_conference", "subscriber")),
                rtpTransceiver -> TaskRunner.runSerial(() -> {
                    String mid = rtpTransceiver.getMid();
                    MediaStreamTrack mediaStreamTrack = rtpTransceiver.getReceiver().track();
                    ParticipantStream participantStream = participantStreams.get(mid);
                    addRemoteVideo(new RTCVideoTrack((VideoTrack) mediaStreamTrack), participantStream);
                }), eventBus, true);
    }

    private void validateMediaUpdateStatus() throws ActionFailedException {
        // Any status other than IDLE, whether ADDING_VIDEO or REMOVING_VIDEO, makes the caller
        // fail with MEDIA_ERROR.
        if (mediaUpdateStatus != MediaUpdateStatus.IDLE) {
            throw new ActionFailedException(ErrorCode.MEDIA_ERROR);
        }
    }

    private void videoPublisherCleanup(boolean migratingLocalVideos) {
        // When migrating, the media handlers and mediaUpdateStatus are kept and only the
        // connection is disposed, so migrateLocalVideos can reattach them. Otherwise everything is
        // torn down.
        if (!migratingLocalVideos) {
            // An exception while stopping the camera is logged and ignored, so teardown goes on to
            // the screen share and the connection.
            try {
                if (cameraVideoMediaHandler != null) {
                    cameraVideoMediaHandler.stopCapturing();
                    cameraVideoMediaHandler.release();
                    cameraVideoMediaHandler = null;
                }
            } catch (Exception e) {
                LOGGER.debug("[APPLICATION CALL] Ignoring exception thrown during videoPublisherCleanup");
            }

            if (screenShareVideoMediaHandler != null) {
                screenShareVideoMediaHandler.stopCapturing();
                screenShareVideoMediaHandler.release();
                screenShareVideoMediaHandler = null;
            }

            mediaUpdateStatus = MediaUpdateStatus.IDLE;
        }

        if (videoPublisherPeerConnection != null) {
            videoPublisherPeerConnection.dispose();
            videoPublisherPeerConnection = null;
        }
    }

    /**
     * Disposes and clears the connection when present; a second call does nothing.
     */
    private void videoSubscriberCleanup() {
        if (videoSubscriberPeerConnection != null) {
            videoSubscriberPeerConnection.dispose();
            videoSubscriberPeerConnection = null;
        }
    }

    /*
     * Event Handlers
     */
    @Subscribe
    public void onCallAccepted(CallAcceptedEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // A second acceptance after establishment adds no event, because emitEstablishedEvent
        // checks both the status and the establish time.
        emitEstablishedEvent();
    }

    @Subscribe
    public void onParticipantJoinedEvent(ParticipantJoinedEvent event) {
        if (!joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));

        Participant participant = event.getParticipant();
        String participantIdentifier = participant.getEndpoint().identifier();
        Participant existingParticipant = conferenceParticipants.get(participantIdentifier);
        // A stored participant is replaced only if missing or still JOINING, so a later duplicate
        // joined event keeps the current record. The listener is notified either way.
        if (existingParticipant == null || existingParticipant.getState().equals(ParticipantState.JOINING)) {
            conferenceParticipants.put(participantIdentifier, event.getParticipant());
        }
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantJoined(event);
        }
    }

    @Subscribe
    public void onParticipantJoiningEvent(ParticipantJoiningEvent event) {
        if (!joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));

        Participant participant = event.getParticipant();
        String participantIdentifier = participant.getEndpoint().identifier();
        Participant existingParticipant = conferenceParticipants.get(participantIdentifier);
        // A joining event never overwrites an existing record, so it cannot turn a joined
        // participant back into a joining one.
        if (existingParticipant == null) {
            conferenceParticipants.put(participantIdentifier, participant);
        }
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantJoining(event);
        }
    }

    @Subscribe
    public void onParticipantLeftEvent(ParticipantLeftEvent event) {
        if (!joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // Only the participant record is removed. Entries in remoteVideos for that endpoint are
        // removed through the stream updates.
        conferenceParticipants.remove(event.getParticipant().getEndpoint().identifier());
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantLeft(event);
        }
    }

    @Subscribe
    public void onRTCCallRingingEvent(RingingEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // The status is set before the listener is told, so status() already reads RINGING inside
        // onRinging.
        callStatus = CallStatus.RINGING;
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onRinging(EventFactory.callRinging());
        }
    }

    @Subscribe
    public void onRTCDisconnectedEvent(RTCDisconnectedEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // A disconnect ends the call with NETWORK_ERROR only while the call is still INITIALIZING.
        // In later statuses this handler only logs.
        if (CallStatus.INITIALIZING.equals(callStatus)) {
            eventBus.post(new HangupEvent(ErrorCode.NETWORK_ERROR));
        }
    }

    @Subscribe
    public void onRTCHangupEvent(HangupEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // FINISHING still passes this check, so a hangup posted by hangup() is finalized. Only a
        // call that is already FINISHED is skipped.
        if (CallStatus.FINISHED != callStatus) {
            finalizeCall(() -> {
                if (applicationCallEventListener != null) {
                    applicationCallEventListener.onHangup(new CallHangupEvent(event.getErrorCode()));
                }
            });
        }
    }

    @Subscribe
    public void onRTCIceCandidateEvent(IceCandidateEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        String message = event.getCandidate() == null ?
                SignalingJson.buildIceCompletedMessage(callId, event.getType(), event.getRole()) :
                SignalingJson.buildIceCandidateMessage(callId, event.getCandidate(), event.getType(), event.getRole());
        gateway.sendMessage(message);
    }

    @Subscribe
    public void onRTCIceConnectedEvent(IceConnectedEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // In early media the status becomes ESTABLISHED but the establish time stays unset and
        // onEarlyMedia fires instead. A later CallAcceptedEvent then passes emitEstablishedEvent's
        // check and reports the establishment.
        if (!isEarlyMedia) {
            emitEstablishedEvent();
        } else {
            callFlowManager.activate();
            callStatus = CallStatus.ESTABLISHED;

            if (applicationCallEventListener != null) {
                applicationCallEventListener.onEarlyMedia(new CallEarlyMediaEvent());
            }
        }
    }

    @Subscribe
    public void onRTCIceFailedEvent(IceFailedEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // Posting on the bus routes the failure through onRTCHangupEvent, so it is finalized like
        // any other hangup and the listener gets NETWORK_ERROR.
        eventBus.post(new HangupEvent(ErrorCode.NETWORK_ERROR));
    }

    @Subscribe
    public void onRTCJoinVideoCallErrorEvent(JoinVideoCallErrorEvent event) {
        if (joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // A failed call-video join disposes both connections and stops all local media. Local
        // video then has to be started again.
        videoPublisherCleanup(false);
        videoSubscriberCleanup();

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCJoinedVideoCallEvent(JoinedVideoCallEvent event) {
        if (joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // Local video that exists when the call video is joined is published as a call video. If
        // another change is pending, the exception is logged and no offer is sent.
        if (hasCameraVideo() || hasScreenShare()) {
            try {
                validateMediaUpdateStatus();
                mediaUpdateStatus = MediaUpdateStatus.ADDING_VIDEO;
                negotiateVideoPublisher(false);
            } catch (ActionFailedException e) {
                LOGGER.warn("User media already updating");
            }
        }
    }

    @Subscribe
    public void onRTCJoinVideoConferenceErrorEvent(JoinVideoConferenceErrorEvent event) {
        if (!joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // Same teardown as the call-variant join error, but it runs only while in a conference.
        videoPublisherCleanup(false);
        videoSubscriberCleanup();

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCJoinedApplicationConferenceEvent(JoinedApplicationConferenceEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // The flag is set before the participants are stored, so events handled later are treated
        // as conference events. The listener receives the event's own participant list.
        joinedConference = true;
        List<Participant> participants = event.getParticipants();
        for (Participant participant : participants) {
            conferenceParticipants.put(participant.getEndpoint().identifier(), participant);
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onConferenceJoined(new ConferenceJoinedEvent(event.getConferenceId(), event.getConferenceName(), event.getParticipants()));
        }
    }

    @Subscribe
    public void onRTCJoinedVideoConferenceEvent(JoinedVideoConferenceEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // Entering a conference drops the call-mode publisher connection but keeps local media.
        // Active video is then moved to a new connection and offered as a conference video.
        // Without local video, the connection is simply disposed.
        videoPublisherCleanup(true);

        if (hasCameraVideo() || hasScreenShare()) {
            migrateLocalVideos();
            negotiateVideoPublisher(true);
        }
    }

    @Subscribe
    public void onRTCLeftApplicationConferenceEvent(LeftApplicationConferenceErrorEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // The flag is cleared first, so conference-only events that arrive later are ignored.
        // Active local video is moved to a new connection without an offer;
        // onRTCJoinedVideoCallEvent sends the offer once the call video is joined.
        joinedConference = false;
        participantsCleanup();
        videoPublisherCleanup(true);
        videoSubscriberCleanup();

        if (hasCameraVideo() || hasScreenShare()) {
            migrateLocalVideos();
        }

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onConferenceLeft(new ConferenceLeftEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCParticipantMediaChangedEvent(ParticipantMediaChangedEvent event) {
        // Only known participants are updated, and a null field means that attribute did not
        // change. For example, muted=true with deaf=null updates the record and fires only a muted
        // event.
        if (!joinedConference) return;

        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        String endpointIdentifier = event.getEndpoint().identifier();
        Participant participant = conferenceParticipants.get(endpointIdentifier);
        if (participant == null) {
            return;
        }

        Boolean muted = event.getMuted();
        if (muted != null) {
            participant.getMedia().getAudio().setMuted(muted);
            emitParticipantMutedEvent(participant, muted);
        }

        Boolean deaf = event.getDeaf();
        if (deaf != null) {
            participant.getMedia().getAudio().setDeaf(deaf);
            emitParticipantDeafEvent(participant, deaf);
        }
    }

    @Subscribe
    public void onRTCParticipantStartedTalkingEvent(RTCParticipantStartedTalkingEvent event) {
        // Talking events for endpoints not stored as participants are dropped rather than passed
        // on with a null participant.
        if (!joinedConference) return;

        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        String endpointIdentifier = event.getEndpoint().identifier();
        Participant participant = conferenceParticipants.get(endpointIdentifier);
        if (participant == null) {
            return;
        }
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantStartedTalking(new ParticipantStartedTalkingEvent(participant));
        }
    }

    @Subscribe
    public void onRTCParticipantStoppedTalkingEvent(RTCParticipantStoppedTalkingEvent event) {
        if (!joinedConference) return;

        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        String endpointIdentifier = event.getEndpoint().identifier();
        Participant participant = conferenceParticipants.get(endpointIdentifier);
        if (participant == null) {
            return;
        }
        if (applicationCallEventListener != null) {
            applicationCallEventListener.onParticipantStoppedTalking(new ParticipantStoppedTalkingEvent(participant));
        }
    }

    @Subscribe
    public void onRTCPublishVideoCallErrorEvent(PublishVideoCallErrorEvent event) {
        // Same teardown as handlePublishVideoFlowError, but the error code comes from the gateway
        // event, not from an unknown-error code.
        if (joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        videoPublisherCleanup(false);

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCPublishVideoConferenceErrorEvent(PublishVideoConferenceErrorEvent event) {
        if (!joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        videoPublisherCleanup(false);

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCPublishedVideoCallEvent(PublishedVideoCallEvent event) {
        if (joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // This is the gateway's answer to the call-mode offer from negotiateVideoPublisher.
        // Applying it returns mediaUpdateStatus to IDLE.
        setVideoPublisherRemoteDescription(event.getDescription());
    }

    @Subscribe
    public void onRTCPublishedVideoConferenceEvent(PublishedVideoConferenceEvent event) {
        if (!joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        setVideoPublisherRemoteDescription(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCRemoteDescriptionEvent(CallResponseEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received call response %s", event));
        // The flag is stored before the description is applied, so the IceConnectedEvent that
        // follows reads the right value.
        isEarlyMedia = event.isEarlyMedia();
        setRemoteDescription(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCSubscribeVideoConferenceErrorEvent(SubscribeVideoConferenceErrorEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // A failed subscription drops only the subscriber connection. Publishing and conference
        // membership continue.
        videoSubscriberCleanup();

        if (applicationCallEventListener != null) {
            applicationCallEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCSubscribedVideoEvent(SubscribedVideoEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // The streams are linked to stored participants and the map is replaced before the
        // connection is created and the offer applied, so the track callback can find each stream
        // by its mid.
        Map<String, ParticipantStream> participantStreams = event.getStreams();
        fillParticipantsForParticipantStreams(participantStreams);
        this.participantStreams = participantStreams;
        createVideoSubscriberPeerConnection();
        setVideoSubscriberRemoteDescriptionAndCreateAnswer(event.getDescription());
    }

    @Subscribe
    public void onRTCTrickleIceEvent(TrickleIceEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // Candidates that arrive before the remote description, or after hangup reset the flag,
        // are buffered. Later ones go straight to the audio connection.
        if (!hasRemoteDescription) {
            this.remoteCandidates.add(event.getCandidate());
        } else {
            addIceCandidate(event.getCandidate());
        }
    }

    @Subscribe
    public void onRTCUnpublishedVideoCallEvent(UnpublishedVideoCallEvent event) {
        if (joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // The gateway has confirmed the unpublish, so the publisher connection is disposed, local
        // media is released and the status returns to IDLE.
        videoPublisherCleanup(false);
    }

    @Subscribe
    public void onRTCUnpublishedVideoConferenceEvent(UnpublishedVideoConferenceEvent event) {
        if (!joinedConference) {
            return;
        }
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        videoPublisherCleanup(false);
    }

    @Subscribe
    public void onRTCUpdatedVideoEvent(UpdatedVideoEvent event) {
        LOGGER.debug(String.format("[APPLICATION CALL] Received %s", event));
        // Participants are linked first and removed streams dropped against the old map. The map
        // is then replaced and the new offer applied on the existing subscriber connection; no new
        // connection is created here.
        Map<String, ParticipantStream> participantStreams = event.getStreams();
        fillParticipantsForParticipantStreams(participantStreams);
        removeNonExistingStreams(participantStreams);
        this.participantStreams = participantStreams;
        setVideoSubscriberRemoteDescriptionAndCreateAnswer(event.getDescription());
    }

    @Override
    public void setEventListener(ApplicationCallEventListener eventListener) {
        // Events already being handled with the old listener are unaffected. Handlers read the
        // field each time, so the new listener gets every later callback.
        this.applicationCallEventListener = eventListener;
    }

    protected void createAudioPeerConnection() {
        // All three connections share this setup: ICE servers from the gateway config, a single
        // gathering pass and unified-plan SDP. Only the observer differs.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        PeerConnection.Observer peerConnectionObserver = peerConnectionAudioObserver();
        audioPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionObserver);
        // The stats collector is bound to this connection, and finalizeCall reads it at the end of
        // the call.
        peerConnectionMediaMonitor = new CallStatsCollector(false, audioPeerConnection, eventBus);
    }

    protected void createLocalAudioStream() {
        // The connection must exist before the handler gets it and starts. Audio starts enabled or
        // not according to callOptions.isAudio().
        createAudioPeerConnection();
        audioMediaHandler.setConnection(audioPeerConnection);
        audioMediaHandler.start(callOptions.isAudio());
    }

    protected void createLocalVideoStream() {
        // An existing publisher connection, such as one used by a screen share, is reused.
        if (videoPublisherPeerConnection == null) {
            createVideoPublisherPeerConnection();
        }

        cameraVideoMediaHandler = new CameraMedia(peerConnectionFactory, videoPublisherPeerConnection, context);
        // The camera starts with the stored orientation, so an orientation chosen while the camera
        // was off is applied here.
        cameraVideoMediaHandler.start(localCameraOrientation);
        cameraVideoMediaHandler.startCapturing();

        if (applicationCallEventListener != null) {
            RTCVideoTrack videoTrack = cameraVideoMediaHandler.getVideoTrack();
            applicationCallEventListener.onCameraVideoAdded(new CameraVideoAddedEvent(videoTrack));
        }
    }

    protected void createVideoPublisherPeerConnection() {
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        PeerConnection.Observer peerConnectionObserver = publisherPeerConnectionVideoObserver();
        videoPublisherPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionObserver);
    }

    protected void createVideoSubscriberPeerConnection() {
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        PeerConnection.Observer peerConnectionObserver = subscriberPeerConnectionVideoObserver();
        videoSubscriberPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionObserver);
    }

    protected ErrorCode getUnknownErrorCode(String errorMessage) {
        // Every unknown WebRTC failure is mapped to the same code and name, carrying its own
        // message. A new ErrorCode is created on each call.
        return new ErrorCode(5991, "EC_UNKNOWN_WEBRTC_ERROR", errorMessage); // Unknown Webrtc Error
    }

    protected void handleCallFlowError(String errorMessage, boolean shouldSendMessage) {
        // Passing false only skips the gateway hangup message. The local HangupEvent is posted
        // either way and finalizes the call.
        if (shouldSendMessage) {
            gateway.sendMessage(SignalingJson.buildHangup(callId, errorMessage));
        }

        eventBus.post(new HangupEvent(getUnknownErrorCode(errorMessage)));
    }

    protected void setRemoteCandidates() {
        // The flag is set before the loop, so candidates trickled from now on are applied
        // directly. For example, three buffered candidates are added in arrival order and the list
        // is then emptied.
        hasRemoteDescription = true;
        if (!remoteCandidates.isEmpty()) {
            for (IceCandidate iceCandidate : remoteCandidates) {
                addIceCandidate(iceCandidate);
            }
            remoteCandidates.clear();
        }
    }
}
