/*
 * Runs one participant's side of a conference. It has one audio peer connection and, when needed,
 * a video publisher and a video subscriber peer connection. Control arrives as events on the
 * shared EventBus and leaves as signaling strings sent through the gateway. The audio path goes
 * from a start event to an offer, then a join message, the server's answer and the first ICE
 * connect. Video follows the same offer/answer pattern, and remote tracks are matched to users
 * through the stream map keyed by transceiver mid. Leaving always ends in finalizeConference,
 * which logs call stats, frees media and unregisters from the bus.
 */
package com.brarotro.webrtc.sdk.impl.call;

import app.webrtc.CallStatsCollector;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.ConferenceStatus;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.conference.RemoteVideo;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.api.event.conference.JoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserLeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserMutedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserUnmutedEvent;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import events.IceCandidateEvent;
import events.IceConnectedEvent;
import events.IceFailedEvent;
import events.SetSessionDescriptionEvent;

import conference.StartConferenceEvent;
import conference.JoinVideoConferenceErrorEvent;
import conference.JoinedConferenceEvent;
import conference.JoinedVideoConferenceEvent;
import conference.LeftConferenceErrorEvent;
import conference.PublishVideoConferenceErrorEvent;
import conference.PublishedVideoConferenceEvent;
import conference.RTCUserJoinedEvent;
import conference.RTCUserLeftEvent;
import conference.RTCUserMutedEvent;
import conference.RTCUserUnmutedEvent;
import conference.SubscribeVideoConferenceErrorEvent;
import conference.SubscribedVideoConferenceEvent;
import conference.UnpublishedVideoConferenceEvent;
import conference.UpdatedVideoConferenceEvent;

import util.webrtc.MapFactory;
import util.webrtc.TaskRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import logging.Logger;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import app.webrtc2.WebRtcFactory;

import app.call.signaling.SignalingJson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.wifi.WifiLockHolder;

import sdp.observer.CallIdentifierMessageObserver;
import sdp.observer.CreateLocalDescriptionObserver;
import sdp.observer.LoggingSdpObserver;
import sdp.observer.PeerConnectionEventObserver;
import sdp.observer.SendAnswerObserver;
import sdp.observer.SendOfferObserver;

import app.webrtc.LogUploader;

import logs.LogEvent;

import app.settings.CallSettings;

/**
 * Status moves INITIALIZING, then JOINING when the audio offer is sent, JOINED on the first
 * non-reconnect ICE connect, LEAVING when leave() is called, and LEFT in finalizeConference.
 * conferenceActive, hasCameraVideo and the disconnect and leave handlers all branch on this value.
 */
public class DefaultConference implements Conference {

    private static final Logger LOGGER = Logger.getLogger(DefaultConference.class.getName());
    /**
     * Thread names for the SurfaceTextureHelper that each capture start creates. A new helper is
     * made every time capture starts, so the old one has to be disposed first when the capturer is
     * swapped.
     */
    private static final String VIDEO_CAPTURE_THREAD = "VideoCaptureThread";
    private static final String SCREENSHARE_CAPTURE_THREAD = "ScreenShareCaptureThread";
    /**
     * The result code of a granted screen-capture prompt. startScreenShare returns silently on
     * any other result.
     */
    private static final int CAPTURE_PERMISSION_GRANTED = Activity.RESULT_OK;

    protected final EventBus eventBus;

    /**
     * Every signaling message goes out through sendMessage here. getConfig() also supplies the ICE
     * servers for all three peer connections and the LogUploader configuration.
     */
    protected Gateway gateway;
    /**
     * May be null at any time, because setEventListener accepts anything. Every callback site
     * checks for null before calling it.
     */
    protected ConferenceEventListener conferenceEventListener;

    /**
     * conferenceId names the conference itself and comes from the request. callId names this
     * participant's session in join, leave, mute and ICE messages; by default it is a fresh random
     * UUID.
     */
    private final String conferenceId;
    private final ConferenceUser currentUser;
    private final Context context;
    private final PeerConnectionFactory peerConnectionFactory;
    private final LogUploader logService;
    /**
     * Owns the speakerphone state read and written by the speakerphone methods. It is also handed
     * to the WifiLockHolder factory.
     */
    private final CallSettings rtcAudioHandler;
    /**
     * Acquired in the constructor, activated on the first ICE connect and released in cleanup.
     * Each instance therefore holds it from creation until the conference is finalized.
     */
    private final WifiLockHolder callFlowManager;
    private final ConferenceOptions conferenceOptions;

    protected String callId;
    private RecordingOptions recordingOptions;

    /**
     * Starts as INITIALIZING. It is written only by the leave, local-description, ICE-connected
     * and finalize paths.
     */
    private ConferenceStatus conferenceStatus;
    protected CallDuration conferenceDuration;
    /**
     * Keyed by user identity. After JoinedConferenceEvent it holds the server's list plus
     * currentUser. Remote streams and mute events look users up here, so they share the same
     * ConferenceUser objects.
     */
    private final Map<String, ConferenceUser> users;

    /**
     * Created in joinConference. While it is null, muted() reports false and mute() only updates
     * the flag and signals.
     */
    protected AudioTrack localAudioTrack;
    protected VideoSource localCameraSource;
    protected VideoCapturer localCameraCapturer;
    private SurfaceTextureHelper cameraSurfaceTextureHelper;
    private SurfaceTextureHelper screenShareSurfaceTextureHelper;
    protected VideoSource localScreenShareSource;
    protected ScreenCapturerAndroid localScreenShareCapturer;
    /**
     * Audio goes over audioPeerConnection. The publisher sends this device's camera and screen
     * share; the subscriber receives everyone else's video. The two video connections are created
     * lazily and set back to null by their cleanup methods.
     */
    protected PeerConnection audioPeerConnection;
    protected PeerConnection videoPublisherPeerConnection;
    protected PeerConnection videoSubscriberPeerConnection;
    /**
     * Once joined, these transceivers are the source of truth for local video. getCameraTrack and
     * getScreenShareTrack read their sender's track, and a null track means that kind of video is
     * off.
     */
    protected RtpTransceiver cameraVideoRtpTransceiver;
    protected RtpTransceiver screenShareRtpTransceiver;
    /**
     * Built on the first ICE connect and watches only the audio peer connection. If it is still
     * null when the conference ends, no media stats are logged.
     */
    protected CallStatsCollector peerConnectionMediaMonitor;
    protected VideoOptions.CameraOrientation localCameraOrientation;
    /**
     * Looked up with a receiving transceiver's mid in the subscriber observer, so its keys are
     * compared against the subscriber SDP's mids. It is replaced wholesale on each subscribe or
     * update event.
     */
    protected Map<String, RemoteStream> remoteStreams;
    /**
     * Keyed by user identity. An entry is dropped once both its camera and its screen share are
     * null, so a present entry always has at least one track.
     */
    protected Map<String, RemoteVideo> remoteVideos;

    /**
     * Convenience constructor. It generates a random callId and uses default recording options,
     * which JoinedConferenceEvent later replaces.
     */
    public DefaultConference(Gateway gateway, EventBus eventBus, ConferenceRequest conferenceRequest, ConferenceOptions options, ConferenceUser user) {
        this(gateway, eventBus, conferenceRequest, UUID.randomUUID().toString(), options, user, RecordingOptions.builder().build());
    }

    /**
     * Side effects happen here, not in a separate start call: the wifi lock is acquired and the
     * instance is registered on the bus. From this point events reach it until cleanup unregisters
     * it.
     */
    public DefaultConference(Gateway gateway,
                             EventBus eventBus,
                             ConferenceRequest conferenceRequest,
                             String callId,
                             ConferenceOptions options,
                             ConferenceUser currentUser,
                             RecordingOptions recordingOptions) {
        this.gateway = gateway;
        this.eventBus = eventBus;
        this.currentUser = currentUser;
        this.recordingOptions = recordingOptions;
        this.conferenceId = conferenceRequest.getConferenceId();
        this.callId = callId;
        this.users = new HashMap<>();
        this.remoteVideos = new HashMap<>();
        this.remoteStreams = new HashMap<>();
        this.conferenceEventListener = conferenceRequest.getConferenceEventListener();
        this.conferenceStatus = ConferenceStatus.INITIALIZING;
        this.conferenceOptions = options;
        this.context = conferenceRequest.getContext();
        this.peerConnectionFactory = WebRtcFactory.createPeerConnectionFactory(context);
        this.rtcAudioHandler = WebRtcFactory.createCallSettings(context);
        this.callFlowManager = WebRtcFactory.createWifiLockHolder(context, rtcAudioHandler);
        this.conferenceDuration = new CallDuration();
        // Reads this.gateway, so the gateway assignment above must come first.
        this.logService = new LogUploader(conferenceRequest.getToken(), this.gateway.getConfig());
        this.callFlowManager.acquire();
        eventBus.register(this);
    }

    @Override
    public Date endTime() {
        return conferenceDuration.getEndTime();
    }

    @Override
    public ConferenceEventListener getEventListener() {
        return this.conferenceEventListener;
    }

    /**
     * Before JOINED there is no transceiver to inspect, so the requested option stands in. For
     * example, with video enabled in the options and status JOINING this returns true, so
     * cameraVideo(true) does nothing and the camera is left to onRTCJoinedVideoConferenceEvent.
     */
    @Override
    public boolean hasCameraVideo() {
        if (conferenceStatus == ConferenceStatus.JOINED) {
            return getCameraTrack() != null;
        } else {
            // Can be true when performing join
            return this.isVideoOptionEnabled();
        }
    }

    @Override
    public boolean hasScreenShare() {
        return getScreenShareTrack() != null;
    }

    @Override
    public String id() {
        return this.conferenceId;
    }

    @Override
    public void invite(String destinations) {
        // Sends the invite with the current recording options; the destinations string is passed
        // through as given.
        String message = SignalingJson.buildConferenceInvite(destinations, this.conferenceId, this.recordingOptions);
        this.gateway.sendMessage(message);
    }

    @Override
    public Date joinTime() {
        return conferenceDuration.getJoinTime();
    }

    @Override
    public void leave() {
        // Only JOINING or JOINED can leave. Setting LEAVING first makes a second call a no-op. The
        // NO_ERROR event posted next is what runs onRTCLeftConferenceEvent and finalizeConference.
        if (conferenceActive()) {
            this.conferenceStatus = ConferenceStatus.LEAVING;
            String message = SignalingJson.buildLeaveConference(this.callId);
            this.gateway.sendMessage(message);
            eventBus.post(new LeftConferenceErrorEvent(ErrorCode.NO_ERROR));
        }
    }

    @Override
    public RTCVideoTrack localCameraTrack() {
        // The sender track is typed as MediaStreamTrack and cast to VideoTrack, which holds
        // because only video tracks are attached to these transceivers.
        return EventFactory.wrap((VideoTrack) getCameraTrack());
    }

    @Override
    public RTCVideoTrack localScreenShareTrack() {
        return EventFactory.wrap((VideoTrack) getScreenShareTrack());
    }

    @Override
    public VideoOptions.CameraOrientation cameraOrientation() {
        return this.localCameraOrientation;
    }

    @Override
    public void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation) {
        // Re-selecting the same orientation would restart capture for nothing. The field is
        // updated only after the new capturer starts. Without camera video, or without a camera of
        // that facing, nothing changes.
        if (cameraOrientation == this.localCameraOrientation || this.localCameraCapturer == null) {
            return;
        }
        VideoCapturer videoCapturer = createVideoCapturer(cameraOrientation);
        if (videoCapturer == null) {
            return;
        }
        // Only the capturer changes; the camera source and its track are kept.
        this.localCameraCapturer.stopCapture();
        this.localCameraCapturer.dispose();
        // initializeCameraCapturer builds a new SurfaceTextureHelper, so the old helper is
        // disposed here along with the old capturer.
        this.cameraSurfaceTextureHelper.dispose();
        this.localCameraCapturer = videoCapturer;
        // The existing localCameraSource is reused. The new capturer feeds the same capturer
        // observer, so the published track keeps its identity.
        initializeCameraCapturer();
        this.localCameraOrientation = cameraOrientation;
    }

    @Override
    public void cameraVideo(boolean enable) {
        // Asking for the state already reported by hasCameraVideo is ignored, which also stops a
        // second enable from building another capturer.
        if (enable == hasCameraVideo()) {
            return;
        }

        if (enable) {
            enableCameraVideo();
        } else {
            disableCameraVideo();
        }
    }

    /**
     * ICE candidates are gathered once, with unified-plan SDP. The observer tags each candidate
     * "ice_candidate_conference" with no role, which onRTCIceCandidateEvent forwards as-is.
     */
    protected void createAudioPeerConnection() {
        LOGGER.info("Creating audio peer connection...");
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection.Observer peerConnectionObserver = peerConnectionAudioObserver();
        this.audioPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, peerConnectionObserver);
    }


    protected AudioTrack createLocalAudioTrack() {
        // The offer constraints from WebRtcFactory are reused as audio source constraints. The
        // track is kept in localAudioTrack as well as returned, so mute() and muted() can reach
        // it.
        MediaConstraints constraints = WebRtcFactory.createOfferConstraints();
        AudioSource audioSource = this.peerConnectionFactory.createAudioSource(constraints);
        this.localAudioTrack = this.peerConnectionFactory.createAudioTrack("101", audioSource);
        return this.localAudioTrack;
    }

    protected void createPeerConnectionMonitor() {
        // Watches only audioPeerConnection. finalizeConference later drains its history into the
        // log uploader.
        this.peerConnectionMediaMonitor = new CallStatsCollector(false, this.audioPeerConnection, this.eventBus);
    }

    /**
     * Same ICE settings as audio. It is created only when camera or screen share is first enabled,
     * and again after videoPublisherCleanup has set the field back to null.
     */
    protected void createVideoPublisherPeerConnection() {
        LOGGER.info("Creating video publisher peer connection...");
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection.Observer peerConnectionObserver = publisherPeerConnectionVideoObserver();
        this.videoPublisherPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, peerConnectionObserver);
    }

    /**
     * Created anew on every SubscribedVideoConferenceEvent. Update events reuse whichever
     * connection this field currently holds.
     */
    protected void createVideoSubscriberPeerConnection() {
        LOGGER.info("Creating video subscriber peer connection...");
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection.Observer peerConnectionObserver = subscriberPeerConnectionVideoObserver();
        this.videoSubscriberPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, peerConnectionObserver);
    }

    @Override
    public boolean muted() {
        // Muted means a track exists and is disabled. With no track yet the result is false, even
        // if mute(true) was already called.
        return this.localAudioTrack != null && !this.localAudioTrack.enabled();
    }

    @Override
    public RecordingOptions recordingOptions() {
        return this.recordingOptions;
    }

    @Override
    public Map<String, RemoteVideo> remoteVideos() {
        // Copies the map so callers can't add or remove entries. The RemoteVideo values themselves
        // are shared with this instance.
        return new HashMap<>(this.remoteVideos);
    }

    @Override
    public void setEventListener(ConferenceEventListener listener) {
        this.conferenceEventListener = listener;
    }

    @Override
    public void speakerphone(boolean speakerphone) {
        this.rtcAudioHandler.speakerphone(speakerphone);
    }

    @Override
    public boolean speakerphone() {
        return this.rtcAudioHandler.speakerphone();
    }

    @Override
    public void startScreenShare(ScreenCapturer capturer) {
        // The result code is checked first, so a denied prompt never touches the publisher
        // connection.
        if (capturer.getScreenCaptureIntentResult() != CAPTURE_PERMISSION_GRANTED) {
            return;
        }

        if (hasScreenShare()) {
            return;
        }

        enableScreenShare(capturer);
    }

    @Override
    public Date startTime() {
        return conferenceDuration.getStartTime();
    }

    @Override
    public ConferenceStatus status() {
        return this.conferenceStatus;
    }

    @Override
    public void stopScreenShare() {
        if (!hasScreenShare()) {
            return;
        }

        disableScreenShare();
    }

    @Override
    public List<ConferenceUser> users() {
        return new ArrayList<>(this.users.values());
    }

    @Override
    public void mute(boolean mute) {
        // The track is updated only if it exists, but the user flag and the mute message always go
        // out. Calling this before joining still signals the server.
        if (this.localAudioTrack != null) {
            this.localAudioTrack.setEnabled(!mute);
        }
        this.currentUser.setMuted(mute);
        String message = SignalingJson.buildMuteConference(this.callId, this.conferenceId, mute);
        this.gateway.sendMessage(message);
    }

    @Subscribe
    public void onLocalDescriptionEvent(SetSessionDescriptionEvent localDescriptionEvent) {
        LOGGER.info(String.format("[CONFERENCE] Received local description %s", localDescriptionEvent));
        // Any SetSessionDescriptionEvent on the bus lands here. Audio SDP goes out in the join
        // message with the flag set to true when the audio option is off, matching the disabled
        // track set in joinConference.
        this.conferenceStatus = ConferenceStatus.JOINING;
        String message = SignalingJson.buildJoinConference(this.callId, this.conferenceId, localDescriptionEvent.getSessionDescription().description, !conferenceOptions.isAudio());
        this.gateway.sendMessage(message);
    }

    @Subscribe
    public void onRTCDisconnectedEvent(RTCDisconnectedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // A disconnect ends the conference only while still INITIALIZING. After that, other paths
        // such as ICE failure or leave() handle loss of the connection.
        if (ConferenceStatus.INITIALIZING.equals(this.conferenceStatus)) {
            eventBus.post(new LeftConferenceErrorEvent(ErrorCode.EC_CONNECTION_ERROR));
        }
    }

    @Subscribe
    public void onRTCIceCandidateEvent(IceCandidateEvent iceCandidateEvent) {
        // Candidates from all three peer connections come through here. They are told apart only
        // by the type and role each observer put on the event, and both are copied into the
        // message.
        LOGGER.info(String.format("[CONFERENCE] Received %s", iceCandidateEvent));
        // A null candidate marks the end of gathering and goes out as an ice-completed message.
        if (iceCandidateEvent.getCandidate() == null) {
            String iceCompletedMessage = SignalingJson.buildIceCompletedMessage(this.callId, iceCandidateEvent.getType(), iceCandidateEvent.getRole());
            this.gateway.sendMessage(iceCompletedMessage);
        } else {
            String iceCandidateMessage = SignalingJson.buildIceCandidateMessage(this.callId, iceCandidateEvent.getCandidate(), iceCandidateEvent.getType(), iceCandidateEvent.getRole());
            this.gateway.sendMessage(iceCandidateMessage);
        }
    }

    @Subscribe
    public void onRTCIceConnectedEvent(IceConnectedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // A reconnect must not reset join time, create a second stats monitor or call onJoined
        // again, so only the first connect goes through.
        if (event.isReconnected()) {
            return;
        }
        this.callFlowManager.activate();
        this.conferenceStatus = ConferenceStatus.JOINED;
        conferenceDuration.setCallJoined();
        createPeerConnectionMonitor();
        if (this.conferenceEventListener != null) {
            this.conferenceEventListener.onJoined(new JoinedEvent(this.users()));
        }
    }

    @Subscribe
    public void onRTCIceFailedEvent(IceFailedEvent event) {
        // Any ICE failure becomes a connection-error leave, handled by onRTCLeftConferenceEvent.
        eventBus.post(new LeftConferenceErrorEvent(ErrorCode.EC_CONNECTION_ERROR));
    }

    @Subscribe
    public void onRTCJoinConferenceEvent(StartConferenceEvent joinConferenceEvent) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", joinConferenceEvent));
        this.joinConference();
    }

    @Subscribe
    public void onRTCJoinVideoConferenceErrorEvent(JoinVideoConferenceErrorEvent event) {
        LOGGER.warn(String.format("[CONFERENCE] Received %s", event));
        // Both video connections are torn down while audio stays up. The listener gets onError,
        // not onLeft.
        videoPublisherCleanup();
        videoSubscriberCleanup();
        if (conferenceEventListener != null) {
            conferenceEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCJoinedConferenceEvent(JoinedConferenceEvent joinedConferenceEvent) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", joinedConferenceEvent));
        // Server users go in first, then currentUser is put under its own identity, so this
        // instance's object wins if the server listed it too. The remote SDP answers the audio
        // offer from joinConference.
        for (ConferenceUser user : joinedConferenceEvent.getUsers()) {
            this.users.put(user.getIdentity(), user);
        }
        this.recordingOptions = joinedConferenceEvent.getRecordingOptions();
        this.users.put(currentUser.getIdentity(), currentUser);
        this.setRemoteDescription(joinedConferenceEvent.getSessionDescription());
    }

    @Subscribe
    public void onRTCJoinedVideoConferenceEvent(JoinedVideoConferenceEvent joinedVideoConferenceEvent) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", joinedVideoConferenceEvent));
        // Camera video starts only when the options asked for it. Otherwise the user enables it
        // later through cameraVideo(true).
        if (isVideoOptionEnabled()) {
            enableCameraVideo();
        }
    }

    @Subscribe
    public void onRTCLeftConferenceEvent(LeftConferenceErrorEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // Several sources can post this event, for example leave() followed by an ICE failure.
        // Once status is LEFT, later ones are dropped so cleanup and onLeft run once.
        if (ConferenceStatus.LEFT.equals(this.conferenceStatus)) {
            return;
        }
        finalizeConference(() -> {
            if (conferenceEventListener != null) {
                conferenceEventListener.onLeft(new LeftEvent(event.getErrorCode()));
            }
        });
    }

    @Subscribe
    public void onRTCPublishVideoConferenceErrorEvent(PublishVideoConferenceErrorEvent event) {
        LOGGER.warn(String.format("[CONFERENCE] Received %s", event));
        // Only the publisher side is torn down; received video keeps flowing.
        videoPublisherCleanup();
        if (conferenceEventListener != null) {
            conferenceEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCPublishedConferenceEvent(PublishedVideoConferenceEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // The answer to the offer from createVideoPublisherOffer; it is applied through
        // TaskRunner.
        this.setVideoPublisherRemoteDescription(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCSubscribeVideoConferenceErrorEvent(SubscribeVideoConferenceErrorEvent event) {
        LOGGER.warn(String.format("[CONFERENCE] Received %s", event));
        videoSubscriberCleanup();
        if (conferenceEventListener != null) {
            conferenceEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCSubscribedVideoConferenceEvent(SubscribedVideoConferenceEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // Users are resolved before the map is stored, and the map is stored before the subscriber
        // connection exists. That way the track callback, which looks up remoteStreams by mid,
        // finds streams with real users.
        Map<String, RemoteStream> remoteStreams = event.getRemoteStreams();
        this.fillUsersForRemoteStreams(remoteStreams);
        this.remoteStreams = remoteStreams;
        this.createVideoSubscriberPeerConnection();
        this.setVideoSubscriberRemoteDescriptionAndCreateAnswer(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCUnpublishedConferenceEvent(UnpublishedVideoConferenceEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        videoPublisherCleanup();
    }

    @Subscribe
    public void onRTCUpdatedVideoConferenceEvent(UpdatedVideoConferenceEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        Map<String, RemoteStream> remoteStreams = event.getRemoteStreams();
        // removeNonExistingStreams compares against the old this.remoteStreams, so it has to run
        // before the field is replaced. The existing subscriber connection is renegotiated rather
        // than recreated.
        this.fillUsersForRemoteStreams(remoteStreams);
        this.removeNonExistingStreams(remoteStreams);
        this.remoteStreams = remoteStreams;
        this.setVideoSubscriberRemoteDescriptionAndCreateAnswer(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCUserJoinedEvent(RTCUserJoinedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        ConferenceUser user = event.getUser();
        // An identity already present is replaced by the new object.
        this.users.put(user.getIdentity(), user);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserJoined(new UserJoinedEvent(user));
        }
    }

    @Subscribe
    public void onRTCUserLeftEvent(RTCUserLeftEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        String userIdentity = event.getIdentity();
        // remoteVideos is cleared for the identity without per-track removal events. For an
        // identity not in users, the listener receives a UserLeftEvent holding null.
        ConferenceUser user = this.users.remove(userIdentity);
        this.remoteVideos.remove(userIdentity);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserLeft(new UserLeftEvent(user));
        }
    }

    @Subscribe
    public void onRTCUserMutedEvent(RTCUserMutedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        String userIdentity = event.getIdentity();
        // The same ConferenceUser object held in users() is changed, so callers holding it see the
        // new muted state.
        ConferenceUser user = this.users.get(userIdentity);
        user.setMuted(true);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserMuted(new UserMutedEvent(user));
        }
    }

    @Subscribe
    public void onRTCUserUnmutedEvent(RTCUserUnmutedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        String userIdentity = event.getIdentity();
        ConferenceUser user = this.users.get(userIdentity);
        user.setMuted(false);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserUnmuted(new UserUnmutedEvent(user));
        }
    }

    @Override
    public ConferenceOptions options() {
        return this.conferenceOptions;
    }

    /**
     * Either creates a RemoteVideo with only a camera or fills the camera slot of the user's
     * existing entry. The listener is told in both cases.
     */
    private void addCameraVideo(RTCVideoTrack camera, ConferenceUser user, RemoteVideo existingVideo) {
        if (existingVideo == null) {
            this.remoteVideos.put(user.getIdentity(), new RemoteVideo(camera, null));
        } else {
            existingVideo.setCamera(camera);
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserCameraVideoAdded(new UserCameraVideoAddedEvent(user, camera));
        }
    }

    private void addRemoteVideo(RTCVideoTrack videoTrack, RemoteStream stream) {
        ConferenceUser remoteUser = stream.getUser();
        RemoteVideo existingVideo = remoteVideos.get(remoteUser.getIdentity());
        // Streams that are neither camera nor screen share are ignored, with no map change and no
        // event.
        if (isCameraVideo(stream)) {
            addCameraVideo(videoTrack, remoteUser, existingVideo);
        } else if (isScreenShare(stream)) {
            addScreenShare(videoTrack, remoteUser, existingVideo);
        }
    }

    private void addScreenShare(RTCVideoTrack screenShare, ConferenceUser user, RemoteVideo existingVideo) {
        if (existingVideo == null) {
            this.remoteVideos.put(user.getIdentity(), new RemoteVideo(null, screenShare));
        } else {
            existingVideo.setScreenShare(screenShare);
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserScreenShareAdded(new UserScreenShareAddedEvent(user, screenShare));
        }
    }

    private void cleanup() {
        // Maps are cleared before the peer connections are freed. Log flushing and audio disposal
        // go through TaskRunner, and unregistering last stops any further events from arriving.
        this.users.clear();
        this.remoteVideos.clear();
        this.remoteStreams.clear();
        this.videoPublisherCleanup();
        this.videoSubscriberCleanup();
        if (logService != null) {
            TaskRunner.runSerial(this.logService::flush);
        }
        if (this.audioPeerConnection != null) {
            TaskRunner.runSerial(this.audioPeerConnection::dispose);
        }
        this.callFlowManager.release();
        eventBus.unregister(this);
    }

    private boolean conferenceActive() {
        // LEAVING, LEFT and INITIALIZING all count as inactive, so leave() is ignored before the
        // audio offer goes out.
        return conferenceStatus.equals(ConferenceStatus.JOINING) || conferenceStatus.equals(ConferenceStatus.JOINED);
    }

    private VideoCapturer createCameraCapturer() {
        // An orientation from the options is used strictly, with no fallback. Without one, the
        // default orientation is recorded and createDefaultVideoCapturer may fall back to the
        // other facing.
        if (options() != null && options().getVideoOptions() != null && options().getVideoOptions().getCameraOrientation() != null) {
            this.localCameraOrientation = options().getVideoOptions().getCameraOrientation();
            return createVideoCapturer(this.localCameraOrientation);
        } else {
            this.localCameraOrientation = RTCCallProperties.DEFAULT_VIDEO_CAMERA_ORIENTATION;
            return createDefaultVideoCapturer();
        }
    }

    private MediaStreamTrack createCameraVideoTrack() {
        // Camera tracks use id "100". They are enabled on creation because removeCameraVideo
        // disables tracks on the way out.
        VideoTrack videoTrack = this.peerConnectionFactory.createVideoTrack("100", this.localCameraSource);
        videoTrack.setEnabled(true);
        return videoTrack;
    }

    private VideoCapturer createDefaultVideoCapturer() {
        boolean useFrontFacingCamera = VideoOptions.CameraOrientation.FRONT.equals(RTCCallProperties.DEFAULT_VIDEO_CAMERA_ORIENTATION);

        // For example, if the default is FRONT on a device with only a back camera, the first call
        // returns null and the second returns the back camera's capturer. If neither facing
        // exists, the result is null.
        VideoCapturer videoCapturer = createVideoCapturer(useFrontFacingCamera);
        if (videoCapturer != null) {
            return videoCapturer;
        }

        return createVideoCapturer(!useFrontFacingCamera);
    }

    private void createOffer(PeerConnection peerConnection) {
        // Only the audio offer uses this path. The join message itself is sent from
        // onLocalDescriptionEvent.
        CreateLocalDescriptionObserver observer = new CreateLocalDescriptionObserver(eventBus, peerConnection);
        peerConnection.createOffer(observer, new MediaConstraints());
    }

    private ScreenCapturerAndroid createScreenShareCapturer(ScreenCapturer screenCapturer) {
        // If the system stops the projection, stopScreenShare runs. It does nothing when the track
        // has already been removed.
        return new ScreenCapturerAndroid(screenCapturer.getScreenCaptureIntentData(), new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LOGGER.info("User revoked permission to capture the screen.");
                stopScreenShare();
            }
        });
    }

    private MediaStreamTrack createScreenShareTrack() {
        // Created as a screencast source in enableScreenShare, and enabled for the same reason as
        // the camera track.
        VideoTrack videoTrack = this.peerConnectionFactory.createVideoTrack("101", this.localScreenShareSource);
        videoTrack.setEnabled(true);
        return videoTrack;
    }

    private VideoCapturer createVideoCapturer(VideoOptions.CameraOrientation orientation) {
        boolean useFrontFacingCamera = VideoOptions.CameraOrientation.FRONT.equals(orientation);
        return createVideoCapturer(useFrontFacingCamera);
    }

    private VideoCapturer createVideoCapturer(boolean useFrontFacingCamera) {
        // Camera1 capturers with texture capture. The first device whose facing matches wins, and
        // null means no camera of that facing.
        CameraEnumerator cameraEnumerator = new Camera1Enumerator(true);
        for (String deviceName : cameraEnumerator.getDeviceNames()) {
            if (cameraEnumerator.isFrontFacing(deviceName) == useFrontFacingCamera) {
                return cameraEnumerator.createCapturer(deviceName, null);
            }
        }

        return null;
    }

    private void createVideoPublisherOffer() {
        CallIdentifier callIdentifier = new CallIdentifier(callId, null);
        // Both transceivers go to the observer, whichever is currently active, so one offer
        // describes camera and screen share together.
        SendOfferObserver observer = new SendOfferObserver(callIdentifier,
                this.conferenceId,
                cameraVideoRtpTransceiver,
                screenShareRtpTransceiver,
                this.videoPublisherPeerConnection,
                this.gateway,
                "offer");
        this.videoPublisherPeerConnection.createOffer(observer, new MediaConstraints());
    }

    private void createVideoUnpublishOffer() {
        // Used when the last local video is removed, so the offer goes through a different
        // observer than a publish.
        CallIdentifier callIdentifier = new CallIdentifier(callId, null);
        CallIdentifierMessageObserver observer = new CallIdentifierMessageObserver(callIdentifier, gateway);
        videoPublisherPeerConnection.createOffer(observer, new MediaConstraints());
    }

    private void disableCameraVideo() {
        removeCameraVideo();
        // For example, with camera and screen share both on, turning the camera off sends a new
        // publish offer for the screen share alone. With only the camera on, it sends the
        // unpublish offer instead.
        if (getScreenShareTrack() == null) {
            createVideoUnpublishOffer();
        } else {
            createVideoPublisherOffer();
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalCameraVideoRemoved();
        }
    }

    private void disableScreenShare() {
        removeScreenShareVideo();
        if (getCameraTrack() == null) {
            createVideoUnpublishOffer();
        } else {
            createVideoPublisherOffer();
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalScreenShareRemoved();
        }
    }

    private void enableCameraVideo() {
        // The publisher connection is shared with screen share, so it is created only if screen
        // share hasn't already made it.
        if (this.videoPublisherPeerConnection == null) {
            this.createVideoPublisherPeerConnection();
        }

        // Order matters: source, then capturer, then capture start, then track. The track is
        // attached to its transceiver before the offer so the SDP includes it.
        this.localCameraSource = this.peerConnectionFactory.createVideoSource(false);
        this.localCameraCapturer = this.createCameraCapturer();
        this.initializeCameraCapturer();

        MediaStreamTrack cameraTrack = createCameraVideoTrack();
        this.setLocalCameraVideoTrack(cameraTrack);

        this.createVideoPublisherOffer();
        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalCameraVideoAdded(EventFactory.localVideoAdded((VideoTrack) cameraTrack));
        }
    }

    private void enableScreenShare(ScreenCapturer screenCapturer) {
        if (this.videoPublisherPeerConnection == null) {
            this.createVideoPublisherPeerConnection();
        }

        // The true flag marks this source as a screencast. The steps mirror enableCameraVideo and
        // share the same publisher connection and offer.
        this.localScreenShareSource = this.peerConnectionFactory.createVideoSource(true);
        this.localScreenShareCapturer = createScreenShareCapturer(screenCapturer);
        this.initializeScreenCapturer();

        MediaStreamTrack screenShareTrack = createScreenShareTrack();
        this.setLocalScreenShareTrack(screenShareTrack);

        this.createVideoPublisherOffer();
        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalScreenShareAdded(EventFactory.localVideoAdded((VideoTrack) screenShareTrack));
        }
    }

    private void fillUsersForRemoteStreams(Map<String, RemoteStream> remoteStreams) {
        // Each stream's user is swapped for the shared object in users with the same identity. A
        // stream from someone not in users ends up with a null user.
        for (RemoteStream remoteStream : remoteStreams.values()) {
            ConferenceUser remoteUser = this.users.get(remoteStream.getUser().getIdentity());
            remoteStream.setUser(remoteUser);
        }
    }

    private void finalizeConference(Runnable finalizable) {
        // Status and end time are set before any cleanup. With a monitor, cleanup and the caller's
        // runnable run inside the stats callback, so onLeft fires only after the stats are queued
        // for upload.
        this.conferenceStatus = ConferenceStatus.LEFT;
        conferenceDuration.setCallEnded();
        if (peerConnectionMediaMonitor != null) {
            CallStatsCollector monitor = peerConnectionMediaMonitor;
            monitor.stopAndFetch(totalMediaStats -> {
                // Each history entry becomes a "call-media-stats" event, followed by one
                // "call-total-media-stats" event for the totals.
                for (CallStats mediaStats : monitor.getHistory()) {
                    logService.addEvent(new LogEvent(mediaStats.getTimestamp(), "call-media-stats", conferenceId, MapFactory.singleEntryMap("stats", mediaStats)));
                }

                logService.addEvent(new LogEvent(totalMediaStats.getTimestamp(), "call-total-media-stats", conferenceId, MapFactory.singleEntryMap("stats", totalMediaStats)));

                cleanup();
                finalizable.run();
            });
        } else {
            cleanup();
            finalizable.run();
        }
    }

    private MediaStreamTrack getCameraTrack() {
        // A transceiver that exists but whose sender has no track counts as no video.
        // removeCameraVideo leaves things in exactly that state.
        if (this.cameraVideoRtpTransceiver != null && this.cameraVideoRtpTransceiver.getSender() != null) {
            return this.cameraVideoRtpTransceiver.getSender().track();
        }
        return null;
    }

    private MediaStreamTrack getScreenShareTrack() {
        if (this.screenShareRtpTransceiver != null && this.screenShareRtpTransceiver.getSender() != null) {
            return this.screenShareRtpTransceiver.getSender().track();
        }
        return null;
    }

    private void initializeCameraCapturer() {
        // Capture runs at 640x480 and 30 frames per second. Frames flow into localCameraSource
        // through its capturer observer, so the source must exist before this runs.
        this.cameraSurfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURE_THREAD, WebRtcFactory.getEglBaseContext());
        this.localCameraCapturer.initialize(this.cameraSurfaceTextureHelper, context, this.localCameraSource.getCapturerObserver());
        this.localCameraCapturer.startCapture(640, 480, 30);
    }

    private void initializeScreenCapturer() {
        this.screenShareSurfaceTextureHelper = SurfaceTextureHelper.create(SCREENSHARE_CAPTURE_THREAD, WebRtcFactory.getEglBaseContext());
        this.localScreenShareCapturer.initialize(this.screenShareSurfaceTextureHelper, context, this.localScreenShareSource.getCapturerObserver());
        this.localScreenShareCapturer.startCapture(640, 480, 30);
    }

    private boolean isCameraVideo(RemoteStream remoteStream) {
        return remoteStream.getType().equals(VideoType.CAMERA);
    }

    private boolean isScreenShare(RemoteStream remoteStream) {
        return remoteStream.getType().equals(VideoType.SCREENSHARE);
    }

    private boolean isVideoOptionEnabled() {
        // Null options count as no video.
        return conferenceOptions != null && (conferenceOptions.isVideo());
    }

    private void joinConference() {
        // Any exception while building the audio path becomes an EC_WEBRTC_ERROR leave, which runs
        // the normal finalize and onLeft path.
        TaskRunner.runSerial(() -> {
            try {
                createAudioPeerConnection();
                AudioTrack audioTrack = createLocalAudioTrack();
                // With the audio option off, the track is still added but starts disabled, so
                // muted() reports true.
                this.localAudioTrack.setEnabled(conferenceOptions.isAudio());
                this.audioPeerConnection.addTrack(audioTrack);
                this.createOffer(this.audioPeerConnection);
            } catch (Exception e) {
                LOGGER.error(String.format("Joining conference failed with error: %s", e.getMessage()));
                eventBus.post(new LeftConferenceErrorEvent(ErrorCode.EC_WEBRTC_ERROR));
            }
        });
    }

    private PeerConnection.Observer peerConnectionAudioObserver() {
        // Audio candidates carry no role, which is how the signaling message tells them apart from
        // publisher and subscriber ones.
        return new PeerConnectionEventObserver(
                iceCandidate -> eventBus.post(new IceCandidateEvent(iceCandidate, "ice_candidate_conference", null)),
                this.eventBus
        );
    }

    private PeerConnection.Observer publisherPeerConnectionVideoObserver() {
        return new PeerConnectionEventObserver(
                iceCandidate -> eventBus.post(new IceCandidateEvent(iceCandidate, "ice_candidate_conference_video", "publisher")),
                this.eventBus,
                true
        );
    }

    private void removeCameraVideo() {
        MediaStreamTrack cameraTrack = getCameraTrack();
        // The track is detached and the transceiver set INACTIVE, but the transceiver is kept so
        // setLocalCameraVideoTrack can reuse it. Stopping capture is handed to TaskRunner.
        if (this.cameraVideoRtpTransceiver != null && cameraTrack != null) {
            RtpTransceiver transceiver = this.cameraVideoRtpTransceiver;
            cameraTrack.setEnabled(false);
            transceiver.getSender().setTrack(null, true);
            transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
        }

        TaskRunner.runSerial(this::stopCameraCapture);
    }

    private void removeCameraVideo(ConferenceUser remoteUser) {
        String userIdentity = remoteUser.getIdentity();
        RemoteVideo remoteVideo = this.remoteVideos.get(userIdentity);
        // The listener is told the camera was removed even when the user has no RemoteVideo entry.
        if (remoteVideo != null) {
            remoteVideo.setCamera(null);
            removeUserIfNeeded(remoteVideo, userIdentity);
        }

        if (conferenceEventListener != null) {
            conferenceEventListener.onUserCameraVideoRemoved(new UserCameraVideoRemovedEvent(remoteUser));
        }
    }

    private void removeNonExistingStreams(Map<String, RemoteStream> remoteStreams) {
        // Walks the previous map, so each stream absent from the new one gets one removal event by
        // type.
        for (String streamId : this.remoteStreams.keySet()) {
            if (!remoteStreams.containsKey(streamId)) {
                RemoteStream remoteStream = this.remoteStreams.get(streamId);
                ConferenceUser remoteUser = remoteStream.getUser();
                if (isCameraVideo(remoteStream)) {
                    removeCameraVideo(remoteUser);
                } else if (isScreenShare(remoteStream)) {
                    removeScreenShare(remoteUser);
                }
            }
        }
    }

    private void removeScreenShare(ConferenceUser remoteUser) {
        String userIdentity = remoteUser.getIdentity();
        RemoteVideo remoteVideo = this.remoteVideos.get(userIdentity);
        if (remoteVideo != null) {
            remoteVideo.setScreenShare(null);
            removeUserIfNeeded(remoteVideo, userIdentity);
        }

        if (conferenceEventListener != null) {
            conferenceEventListener.onUserScreenShareRemoved(new UserScreenShareRemovedEvent(remoteUser));
        }
    }

    private void removeScreenShareVideo() {
        MediaStreamTrack screenShareTrack = getScreenShareTrack();
        // Same pattern as removeCameraVideo: the screen-share transceiver is kept INACTIVE for
        // reuse, and its capture is stopped through TaskRunner.
        if (this.screenShareRtpTransceiver != null && screenShareTrack != null) {
            RtpTransceiver transceiver = screenShareRtpTransceiver;
            screenShareTrack.setEnabled(false);
            transceiver.getSender().setTrack(null, true);
            transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
        }

        TaskRunner.runSerial(this::stopScreenShareCapture);
    }

    private void removeUserIfNeeded(RemoteVideo remoteVideo, String userIdentity) {
        // Keeps the remoteVideos rule that every entry holds at least one track.
        if (remoteVideo.getScreenShare() == null && remoteVideo.getCamera() == null) {
            this.remoteVideos.remove(userIdentity);
        }
    }

    private void setLocalCameraVideoTrack(MediaStreamTrack cameraTrack) {
        // The first enable adds a SEND_ONLY transceiver. Later enables switch it back to SEND_ONLY
        // and attach the new track, so there is one camera transceiver per publisher connection.
        if (this.cameraVideoRtpTransceiver == null) {
            this.cameraVideoRtpTransceiver = videoPublisherPeerConnection.addTransceiver(cameraTrack, new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY));
        } else {
            this.cameraVideoRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
            this.cameraVideoRtpTransceiver.getSender().setTrack(cameraTrack, true);
        }
    }

    private void setLocalScreenShareTrack(MediaStreamTrack screenShareTrack) {
        // Same reuse rule as the camera transceiver, applied to the screen-share slot.
        if (this.screenShareRtpTransceiver == null) {
            this.screenShareRtpTransceiver = videoPublisherPeerConnection.addTransceiver(screenShareTrack, new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY));
        } else {
            this.screenShareRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
            this.screenShareRtpTransceiver.getSender().setTrack(screenShareTrack, true);
        }
    }

    private void setRemoteDescription(SessionDescription remoteDescription) {
        // The audio answer is applied through TaskRunner. Success needs no action, since the join
        // completes when ICE connects.
        TaskRunner.runSerial(() -> audioPeerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
            }
        }, remoteDescription));
    }

    private void setVideoPublisherRemoteDescription(SessionDescription remoteDescription) {
        TaskRunner.runSerial(() -> videoPublisherPeerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
            }
        }, remoteDescription));
    }

    private void setVideoSubscriberRemoteDescriptionAndCreateAnswer(SessionDescription remoteDescription) {
        // The answer is created only inside onSetSuccess, because creating it before the remote
        // offer is applied would fail. SendAnswerObserver then sends it through the gateway.
        TaskRunner.runSerial(() -> videoSubscriberPeerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
                videoSubscriberPeerConnection.createAnswer(
                        new SendAnswerObserver(
                                callId,
                                conferenceId,
                                videoSubscriberPeerConnection,
                                gateway,
                                SessionDescription.Type.ANSWER
                        )
                        , new MediaConstraints());
            }
        }, remoteDescription));
    }

    private void stopCameraCapture() {
        // Failures are logged and swallowed, because this also runs from cleanup paths that must
        // carry on. Setting the capturer field to null makes repeat calls skip the capturer steps.
        try {
            if (this.localCameraCapturer != null) {
                this.localCameraCapturer.stopCapture();
                this.localCameraCapturer.dispose();
                this.localCameraCapturer = null;
                this.cameraSurfaceTextureHelper.dispose();
            }
            if (this.localCameraSource != null) {
                this.localCameraSource.dispose();
            }
        } catch (Exception e) {
            LOGGER.error(String.format("Error stopping VideoCapturer: %s", e.getMessage()));
        }
    }

    private void stopScreenShareCapture() {
        // Unlike the camera path, the source is also set to null here.
        try {
            if (this.localScreenShareCapturer != null) {
                this.localScreenShareCapturer.stopCapture();
                this.localScreenShareCapturer.dispose();
                this.localScreenShareCapturer = null;
                this.screenShareSurfaceTextureHelper.dispose();
            }
            if (this.localScreenShareSource != null) {
                this.localScreenShareSource.dispose();
                this.localScreenShareSource = null;
            }
        } catch (Exception e) {
            LOGGER.error(String.format("Error stopping ScreenShareCapturer: %s", e.getMessage()));
        }
    }

    private PeerConnection.Observer subscriberPeerConnectionVideoObserver() {
        return new PeerConnectionEventObserver(
                iceCandidate -> eventBus.post(new IceCandidateEvent(iceCandidate, "ice_candidate_conference_video", "subscriber")),
                rtpTransceiver -> TaskRunner.runSerial(() -> {
                    String mid = rtpTransceiver.getMid();
                    MediaStreamTrack videoTrack = rtpTransceiver.getReceiver().track();
                    addRemoteVideo(new RTCVideoTrack((VideoTrack) videoTrack), remoteStreams.get(mid));
                }),
                eventBus,
                true
        );
    }

    private void videoPublisherCleanup() {
        // Capture is stopped and screen share detached before the transceivers are stopped and the
        // connection disposed. All fields are set back to null so the next enable starts from a
        // fresh connection.
        if (this.localCameraCapturer != null) {
            TaskRunner.runSerial(this::stopCameraCapture);
        }

        this.removeScreenShareVideo();

        if (this.cameraVideoRtpTransceiver != null) {
            this.cameraVideoRtpTransceiver.stop();
            this.cameraVideoRtpTransceiver = null;
        }

        if (this.screenShareRtpTransceiver != null) {
            this.screenShareRtpTransceiver.stop();
            this.screenShareRtpTransceiver = null;
        }

        if (this.videoPublisherPeerConnection != null) {
            this.videoPublisherPeerConnection.dispose();
            this.videoPublisherPeerConnection = null;
        }
    }

    private void videoSubscriberCleanup() {
        // Only the connection is disposed; remoteStreams and remoteVideos are left as they are
        // here.
        if (this.videoSubscriberPeerConnection != null) {
            this.videoSubscriberPeerConnection.dispose();
            this.videoSubscriberPeerConnection = null;
        }
    }
}
