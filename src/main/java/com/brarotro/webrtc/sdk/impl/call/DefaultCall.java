/*
 * Runs one WebRTC call on Android: it builds a peer connection and local audio, camera or screen
 * tracks, and reacts to signaling and media events that arrive through an EventBus it registers
 * with when constructed. A call becomes established only after both the ICE-connected event and
 * the remote media stream have arrived, in either order. Remote trickle candidates are buffered
 * until handleRemoteCandidates marks the remote description as applied. Adding, removing or
 * swapping video changes the video transceiver, sends a renegotiation offer and leaves
 * callUpdateStatus set until handleCallUpdateResponse finishes the change. hangup, ICE failure and
 * error events all end in finalizeCall, which logs media stats, releases resources, unregisters
 * from the bus and then tells the listener.
 */
package com.brarotro.webrtc.sdk.impl.call;

import app.webrtc.CallStatsCollector;
import app.webrtc.LogUploader;
import app.webrtc.MosScore;

import app.call.signaling.SignalingJson;

import app.webrtc2.DtmfSenders;
import app.webrtc2.TransceiverDirections;
import app.webrtc2.WebRtcFactory;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.CallStatsListener;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.NetworkQualityListener;
import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;
import com.brarotro.webrtc.sdk.api.event.network.NetworkQualityChangedEvent;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import events.HangupEvent;
import events.IceCandidateEvent;
import events.IceConnectedEvent;
import events.IceFailedEvent;
import events.InfoEvent;
import events.MosEvent;
import events.TrickleIceEvent;
import events.UpdatedCallEvent;
import events.UpdatingCallEvent;

import caller.CallerInfo;

import util.webrtc.MapFactory;
import util.webrtc.TaskRunner;

import logs.LogEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import logging.Logger;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.DtmfSender;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.settings.CallSettings;

import app.wifi.WifiLockHolder;

import sdp.observer.PeerConnectionEventObserver;
import sdp.observer.RenegotiationObserver;
import sdp.observer.LoggingSdpObserver;

/**
 * Base for a single call; callOptions() supplies the requested video flag and camera orientation
 * that hasLocalVideo and createLocalVideoTrack read, and the protected helpers build the
 * connection and tracks.
 */
public abstract class DefaultCall implements Call {

    /**
     * Compared with the screen-capture intent result code. Any other result (a denied or
     * cancelled prompt) makes startScreenShare do nothing.
     */
    private static final int CAPTURE_PERMISSION_GRANTED = Activity.RESULT_OK;
    /**
     * Thread name for each SurfaceTextureHelper; a new helper is created every time a capturer is
     * initialized or the camera is switched.
     */
    private static final String VIDEO_CAPTURE_THREAD = "VideoCaptureThread";

    private static final Logger LOGGER = Logger.getLogger(DefaultCall.class.getName());
    /**
     * The one stream id given to every video transceiver and sender, so each local video track is
     * attached to the same stream. The list is static and shared by all calls.
     */
    protected static final ArrayList<String> streamIds = new ArrayList<String>() {{
        add("BRAROTRO");
    }};

    private final Context context;

    protected final EventBus eventBus;
    /**
     * Acquired in the constructor, activated once the call is established and released in cleanup.
     */
    protected final WifiLockHolder callFlowManager;

    private final PeerConnectionFactory peerConnectionFactory;
    /**
     * Holds the speakerphone state and is also handed to the WifiLockHolder when it is created.
     */
    private final CallSettings rtcAudioHandler;
    protected PeerConnection peerConnection;
    /**
     * Set by the remote-stream callback; with isIceConnected it forms the two conditions for
     * reaching ESTABLISHED.
     */
    private boolean hasMediaStreams;
    protected boolean isIceConnected;
    /**
     * hasDisplayMedia is true while screen sharing; hasUserMedia remembers that camera video was
     * on when sharing began, so stopScreenShare returns to the camera instead of removing video.
     */
    protected boolean hasDisplayMedia;
    protected boolean hasUserMedia;
    /**
     * Until this is true, incoming trickle candidates are queued in remoteCandidates instead of
     * being applied.
     */
    private boolean hasRemoteDescription;

    protected Gateway gateway;
    protected VideoCapturer localVideoCapturer;
    protected VideoSource localVideoSource;
    private SurfaceTextureHelper surfaceTextureHelper;
    protected NetworkQualityListener networkQualityListener;
    protected VideoTrack localVideoTrack;
    protected VideoTrack remoteVideoTrack;
    protected AudioTrack localAudioTrack;
    protected VideoOptions.CameraOrientation localCameraOrientation;

    protected CallEventListener callEventListener;
    protected CallerInfo source;
    protected CallerInfo destination;
    protected CallIdentifier callIdentifier;
    protected CallDuration callDuration;
    protected CallStatsCollector peerConnectionMediaMonitor;
    protected CallStatus callStatus;
    /**
     * Remote candidates that arrived before the remote description; drained in arrival order by
     * setRemoteCandidates.
     */
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private DtmfSender dtmfSender;
    /**
     * Once set it is never cleared, so every later sendDTMF uses signaling instead of in-band
     * tones, even if a later sender lookup succeeds.
     */
    private boolean dtmfUnavailable;
    private LogUploader logService;
    protected RtpTransceiver videoRtpTransceiver;
    /**
     * Which renegotiation is pending; ADDING_VIDEO or REMOVING_VIDEO tells
     * handleCallUpdateResponse whether to start or stop capture, and it returns to IDLE
     * afterwards.
     */
    protected CallUpdateStatus callUpdateStatus = CallUpdateStatus.IDLE;
    /**
     * Last valid MOS score; onNetworkQualityChanged compares each new score with it and then
     * replaces it.
     */
    private MosScore networkQualityStatistics;
    /**
     * Set once a quality report has gone to the remote side, so initialQualityBad fires at most
     * one initial report.
     */
    private boolean networkQualitySentToRemote = false;

    DefaultCall(Gateway gateway, EventBus eventBus, Context context, CallerInfo source, CallerInfo destination, CallIdentifier callIdentifier, CallStatus callStatus, String token) {
        this.gateway = gateway;
        this.eventBus = eventBus;
        this.context = context;
        this.callIdentifier = callIdentifier;
        this.callStatus = callStatus;
        // The factory, audio settings and Wi-Fi lock holder are built from the context; the lock
        // holder depends on rtcAudioHandler, so this order is needed.
        this.peerConnectionFactory = WebRtcFactory.createPeerConnectionFactory(context);
        this.rtcAudioHandler = WebRtcFactory.createCallSettings(context);
        this.callFlowManager = WebRtcFactory.createWifiLockHolder(context, rtcAudioHandler);
        this.callDuration = new CallDuration();
        this.source = source;
        this.destination = destination;
        // The starting score of 0 means a first valid score above 3.6 counts as a change, while a
        // first score at or below 3.6 is caught by initialQualityBad.
        this.networkQualityStatistics = new MosScore(0, 0, 0L, 0L, "unknown");

        // createLogService reads gateway and callIdentifier, so it must run after they are
        // assigned.
        createLogService(token);
        callFlowManager.acquire();
        // Registering last keeps the @Subscribe handlers from receiving events before every field
        // has been set.
        eventBus.register(this);
    }

    DefaultCall(Gateway gateway, EventBus eventBus, Context context, CallerInfo source, CallerInfo destination, String token) {
        // A new call gets fresh random call and correlation ids and starts in INITIALIZING.
        this(gateway, eventBus, context, source, destination, new CallIdentifier(UUID.randomUUID().toString(), UUID.randomUUID().toString()), CallStatus.INITIALIZING, token);
    }

    /**
     * Exceptions are logged and not rethrown, so one rejected candidate does not stop
     * setRemoteCandidates from applying the rest.
     */
    private void addIceCandidate(IceCandidate iceCandidate) {
        try {
            peerConnection.addIceCandidate(iceCandidate);
        } catch (Exception e){
            LOGGER.warn(String.format("[CALL] Could not addIceCandidate: %s", e.getMessage()));
        }
    }

    /**
     * The first time, a send-only transceiver is added. Later, an INACTIVE transceiver becomes
     * SEND_ONLY and any other direction becomes SEND_RECV; for example, RECV_ONLY (remote video
     * only) becomes SEND_RECV. Capture is not started here; handleCallUpdateResponse starts it
     * once the update completes.
     */
    private void addLocalVideo() {
        callUpdateStatus = CallUpdateStatus.ADDING_VIDEO;
        if (videoRtpTransceiver == null) {
            videoRtpTransceiver = peerConnection.addTransceiver(localVideoTrack, new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY, streamIds));
        }else {
            videoRtpTransceiver.setDirection(videoRtpTransceiver.getDirection().equals(RtpTransceiver.RtpTransceiverDirection.INACTIVE) ? RtpTransceiver.RtpTransceiverDirection.SEND_ONLY : RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
            videoRtpTransceiver.getSender().setTrack(localVideoTrack, true);
            videoRtpTransceiver.getSender().setStreams(streamIds);
        }
    }

    /**
     * Only these four statuses let hangup act; any other status, such as INITIALIZING or
     * FINISHING, leaves hangup a no-op.
     */
    private boolean callActive() {
        return callStatus == CallStatus.CALLING || callStatus == CallStatus.RINGING || callStatus == CallStatus.CONNECTING || callStatus == CallStatus.ESTABLISHED;
    }

    /**
     * Both swaps replace the capturer and track on the existing transceiver; updateVideoCapture
     * needs videoRtpTransceiver to be set already.
     */
    private void changeToCameraCapture() {
        stopVideoCapture();
        createLocalVideoTrack();
        updateVideoCapture();
    }

    private void changeToScreenCapture(final ScreenCapturer screenCapturer) {
        stopVideoCapture();
        createLocalScreenTrack(screenCapturer);
        updateVideoCapture();
    }

    /**
     * The log flush and capture shutdown are queued through TaskRunner.runSerial, while the peer
     * connection is disposed directly. Unregistering stops further bus events and Logger.release
     * drops the listener set in createLogService.
     */
    private void cleanup() {
        if (logService != null)
            TaskRunner.runSerial(logService::flush);
        if (localVideoCapturer != null)
            TaskRunner.runSerial(this::stopVideoCapture);
        if (peerConnection != null)
            peerConnection.dispose();

        callFlowManager.release();
        eventBus.unregister(this);
        Logger.release();
    }

    /**
     * Tries the default facing first, then the opposite one; returns null only when neither facing
     * has a camera.
     */
    private VideoCapturer createDefaultVideoCapturer() {
        boolean isFrontCameraPreferred = VideoOptions.CameraOrientation.FRONT.equals(RTCCallProperties.DEFAULT_VIDEO_CAMERA_ORIENTATION);
        VideoCapturer videoCapturer = createVideoCapturer(isFrontCameraPreferred);
        if (videoCapturer != null) {
            return videoCapturer;
        }
        return createVideoCapturer(!isFrontCameraPreferred);
    }

    private void createLocalScreenTrack(final ScreenCapturer screenCapturer) {
        localVideoCapturer = createScreenCapturer(screenCapturer);
        // The capturer's isScreencast flag is passed on so the video source is created in
        // screencast mode.
        initializeVideoTrack(localVideoCapturer.isScreencast());
    }

    /**
     * Every log line is tagged with this call's id. cleanup releases the listener through
     * Logger.release.
     */
    private void createLogService(String token) {
        this.logService = new LogUploader(token, gateway.getConfig());
        Logger.setListener((level, message) -> this.logService.log(level, message, callIdentifier.getCallId()));
    }

    /**
     * When the media projection stops, stopScreenShare runs, which switches back to the camera or
     * removes video and renegotiates.
     */
    private ScreenCapturerAndroid createScreenCapturer(ScreenCapturer screenCapturer) {
        return new ScreenCapturerAndroid(
                screenCapturer.getScreenCaptureIntentData(), new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LOGGER.info("User revoked permission to capture the screen.");
                stopScreenShare();
            }
        });
    }

    /**
     * Each video change is sent to the remote side as a new offer; the observer receives the
     * connection, the gateway and the label "offer".
     */
    private void createUpdateOffer() {
        RenegotiationObserver observer = new RenegotiationObserver(callIdentifier, peerConnection, gateway, "offer");
        peerConnection.createOffer(observer, new MediaConstraints());
    }

    private VideoCapturer createVideoCapturer(VideoOptions.CameraOrientation cameraOrientation) {
        return createVideoCapturer(VideoOptions.CameraOrientation.FRONT.equals(cameraOrientation));
    }

    /**
     * Returns a capturer for the first camera whose facing matches, or null if none matches.
     * Camera1Enumerator(true) captures to textures, which fits the SurfaceTextureHelper used in
     * initializeVideoTrack.
     */
    private VideoCapturer createVideoCapturer(boolean isFrontCameraPreferred) {
        CameraEnumerator cameraEnumerator = new Camera1Enumerator(true);
        for (String deviceName : cameraEnumerator.getDeviceNames()) {
            if (cameraEnumerator.isFrontFacing(deviceName) == isFrontCameraPreferred) {
                return cameraEnumerator.createCapturer(deviceName, null);
            }
        }
        return null;
    }

    /**
     * Only the sender's track is removed; the transceiver is kept for reuse by addLocalVideo.
     * Capture keeps running until handleCallUpdateResponse sees REMOVING_VIDEO.
     */
    private void disableVideo() {
        callUpdateStatus = CallUpdateStatus.REMOVING_VIDEO;
        hasDisplayMedia = false;
        if (videoRtpTransceiver != null) {
            peerConnection.removeTrack(videoRtpTransceiver.getSender());
        }
    }

    private void enableVideo() {
        createLocalVideoTrack();
        addLocalVideo();
    }

    /**
     * FINISHED is set first so the hangup and error handlers skip any later event. When a stats
     * monitor exists, the per-sample history and total stats are logged inside its callback before
     * cleanup flushes the log and before the listener is told; a call that never reached
     * ESTABLISHED has no monitor and finishes at once.
     */
    private void finalizeCall(Runnable runnable) {
        callDuration.setCallEnded();
        callStatus = CallStatus.FINISHED;
        CallStatsCollector monitor = peerConnectionMediaMonitor;
        if (monitor != null) {
            monitor.stopAndFetch(stats -> {
                for (CallStats statItem : monitor.getHistory()) {
                    logService.addEvent(new LogEvent(statItem.getTimestamp(), "call-media-stats", callIdentifier.getCallId(), MapFactory.singleEntryMap("stats", statItem.toMap())));
                }
                logService.addEvent(new LogEvent(stats.getTimestamp(), "call-total-media-stats", callIdentifier.getCallId(), MapFactory.singleEntryMap("stats", stats.toMap())));

                cleanup();
                runnable.run();
            });
        } else {
            cleanup();
            runnable.run();
        }

    }

    /**
     * Catches a poor first score that qualityChanged misses: with the starting score of 0, a first
     * score of 3.2 leaves both sides at or below 3.6, so only this check reports it.
     */
    private boolean initialQualityBad(MosScore networkQualityScore) {
        return networkQualityScore.getScore() <= 3.6 && !networkQualitySentToRemote;
    }

    /**
     * localVideoCapturer must already be set. The capturer feeds the source through its capturer
     * observer; capture itself starts later, on ICE connect, on an update response or in
     * updateVideoCapture.
     */
    private void initializeVideoTrack(boolean isScreencast) {
        this.localVideoSource = peerConnectionFactory.createVideoSource(isScreencast);
        this.localVideoTrack = peerConnectionFactory.createVideoTrack("100", localVideoSource);

        surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURE_THREAD,
                WebRtcFactory.getEglBaseContext());
        this.localVideoCapturer.initialize(surfaceTextureHelper, context, localVideoSource.getCapturerObserver());
        this.localVideoTrack.setEnabled(true);
    }

    /**
     * Local candidates are posted to the bus and sent on by onRTCIceCandidateEvent. Remote streams
     * are handled serially, ignored once the call is FINISHED, and the first video track becomes
     * remoteVideoTrack before establishment is attempted.
     */
    private PeerConnection.Observer peerConnectionObserver() {
        return new PeerConnectionEventObserver(
                candidate -> eventBus.post(new IceCandidateEvent(candidate)),
                stream -> TaskRunner.runSerial(() -> {
                    if (CallStatus.FINISHED.equals(callStatus)) {
                        LOGGER.warn("[CALL] Call is already finished!");
                        return;
                    }
                    if (!stream.videoTracks.isEmpty()) {
                        remoteVideoTrack = stream.videoTracks.get(0);
                    }
                    hasMediaStreams = true;
                    emitCallEstablishedEvent();
                }),
                eventBus);
    }

    /**
     * True only when the score crosses 3.6 in either direction: 3.8 to 3.5 is a change, 3.5 to 3.0
     * is not.
     */
    private boolean qualityChanged(MosScore networkQualityScore) {
        return (networkQualityScore.getScore() <= 3.6 && networkQualityStatistics.getScore() > 3.6) ||
                (networkQualityScore.getScore() > 3.6 && networkQualityStatistics.getScore() <= 3.6);
    }

    private void sendErrorEvent(RTCErrorEvent errorEvent) {
        if (callEventListener != null) {
            callEventListener.onError(EventFactory.error(errorEvent));
        }
    }

    private void sendHangupEvent(HangupEvent hangupEvent) {
        if (callEventListener != null) {
            callEventListener.onHangup(EventFactory.hangup(hangupEvent));
        }
    }

    /**
     * Applies queued candidates in arrival order and clears the queue so none is applied twice.
     */
    private void setRemoteCandidates() {
        if (!remoteCandidates.isEmpty()) {
            for (IceCandidate candidate : remoteCandidates) {
                addIceCandidate(candidate);
            }
            remoteCandidates.clear();
        }
    }

    /**
     * Any exception is logged and not rethrown, so callers such as cleanup and the capture swaps
     * carry on.
     */
    private void stopVideoCapture() {
        try {
            localVideoCapturer.stopCapture();
            localVideoCapturer.dispose();
            localVideoSource.dispose();
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        } catch (Exception e) {
            LOGGER.error(String.format("Error stopping VideoCapturer: %s", e.getMessage()));
        }
    }

    /**
     * Replaces the track on the existing sender without renegotiating the transceiver, starts
     * 640x480 capture at 30 fps straight away and reports the new tracks to the listener.
     */
    private void updateVideoCapture() {
        videoRtpTransceiver.getSender().setTrack(localVideoTrack, true);
        videoRtpTransceiver.getSender().setStreams(streamIds);
        localVideoCapturer.startCapture(640, 480, 30);
        callEventListener.onUpdated(EventFactory.callUpdated(localVideoTrack, remoteVideoTrack));
    }

    @Override
    public VideoOptions.CameraOrientation cameraOrientation() {
        return localCameraOrientation;
    }

    /**
     * The existing video source and track are kept, so only the capturer changes and no
     * renegotiation is sent. The orientation is recorded only after capture restarts. Without a
     * camera of that facing, the current capturer stays.
     */
    @Override
    public void cameraOrientation(VideoOptions.CameraOrientation newCameraOrientation) {
        if (newCameraOrientation == localCameraOrientation) {
            return;
        }

        VideoCapturer videoCapturer = createVideoCapturer(newCameraOrientation);
        if (videoCapturer == null) {
            return;
        }
        localVideoCapturer.stopCapture();
        localVideoCapturer.dispose();
        // surfaceTextureHelper is null after stopVideoCapture, hence the check.
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }
        localVideoCapturer = videoCapturer;
        surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURE_THREAD,
                WebRtcFactory.getEglBaseContext());
        // Reusing the existing source's capturer observer lets the same local track receive frames
        // from the new camera.
        localVideoCapturer.initialize(surfaceTextureHelper, context, localVideoSource.getCapturerObserver());
        localVideoCapturer.startCapture(640, 480, 30);

        localCameraOrientation = newCameraOrientation;
    }

    @Override
    public String correlationId() {
        return callIdentifier.getCorrelationId();
    }

    /**
     * The audio source uses the factory's offer constraints; the track is only created here and is
     * not added to the connection.
     */
    protected void createLocalAudioTrack() {
        MediaConstraints audioConstraints = WebRtcFactory.createOfferConstraints();
        AudioSource audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);
    }

    /**
     * With an explicit orientation, localCameraOrientation records it even if the fallback camera
     * is used: asking for BACK on a front-only device stores BACK but captures from the front
     * camera. Without options the orientation stays unset.
     */
    protected void createLocalVideoTrack() {
        if (callOptions() == null || callOptions().getVideoOptions() == null || callOptions().getVideoOptions().getCameraOrientation() == null) {
            localVideoCapturer = createDefaultVideoCapturer();
        } else {
            localCameraOrientation = callOptions().getVideoOptions().getCameraOrientation();
            localVideoCapturer = createVideoCapturer(localCameraOrientation);
            if (localVideoCapturer == null) {
                LOGGER.info("No video capturer for requested camera orientation, using default as fallback");
                localVideoCapturer = createDefaultVideoCapturer();
            }
        }

        initializeVideoTrack(false);
    }

    /**
     * Candidates are gathered once; Unified Plan is needed for the transceiver calls used
     * throughout this class.
     */
    protected void createPeerConnection() {
        LOGGER.info("Creating peer connection...");
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection.Observer observer = peerConnectionObserver();
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, observer);
    }

    /**
     * The video flag chosen here is kept current by setVideo after each call update.
     */
    protected void createPeerConnectionMonitor() {
        boolean isVideo = hasLocalVideo() || hasRemoteVideo();
        peerConnectionMediaMonitor = new CallStatsCollector(isVideo, peerConnection, eventBus);
    }

    @Override
    public CallerInfo destination() {
        return destination;
    }

    @Override
    public int duration() {
        return callDuration.duration();
    }

    /**
     * Called from both the ICE-connected handler and the remote-stream callback; whichever arrives
     * second passes the check, and the ESTABLISHED test stops a second run.
     */
    protected void emitCallEstablishedEvent() {
        if (isIceConnected && hasMediaStreams && callStatus != CallStatus.ESTABLISHED) {
            callFlowManager.activate();
            callStatus = CallStatus.ESTABLISHED;
            createPeerConnectionMonitor();
            callDuration.setCallEstablished();
            if (callEventListener != null) {
                callEventListener.onEstablished(EventFactory.callEstablished(localVideoTrack, remoteVideoTrack));
            }
        }
    }

    @Override
    public Date endTime() {
        return callDuration.getEndTime();
    }

    @Override
    public Date establishTime() {
        return callDuration.getEstablishTime();
    }

    @Override
    public CallEventListener getEventListener() {
        return this.callEventListener;
    }

    /**
     * Before the call is established there is no monitor, so the listener receives null.
     */
    public void getTotalMediaStats(CallStatsListener callStatsListener) {
        CallStatsCollector monitor = peerConnectionMediaMonitor;
        if (monitor != null) {
            monitor.getCurrentStats(callStatsListener);
        } else {
            callStatsListener.handle(null);
        }
    }

    /**
     * Returns the first video transceiver, or null when the connection has none.
     */
    RtpTransceiver getVideoRtpTransceiver() {
        for (RtpTransceiver tr : this.peerConnection.getTransceivers()) {
            if (tr.getMediaType().equals(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)) {
                return tr;
            }
        }

        return null;
    }

    /**
     * ADDING_VIDEO starts 640x480 capture at 30 fps; REMOVING_VIDEO stops capture and drops the
     * track, so hasLocalVideo reports false once established. Needs peerConnectionMediaMonitor,
     * which exists only after establishment.
     */
    void handleCallUpdateResponse() {
        if (callUpdateStatus == CallUpdateStatus.ADDING_VIDEO) {
            if (hasLocalVideo() && localVideoCapturer != null) {
                localVideoCapturer.startCapture(640, 480, 30);
            }
        } else if (callUpdateStatus == CallUpdateStatus.REMOVING_VIDEO) {
            stopVideoCapture();
            localVideoTrack = null;
        }

        callEventListener.onUpdated(EventFactory.callUpdated(localVideoTrack, remoteVideoTrack));
        peerConnectionMediaMonitor.setVideo(hasLocalVideo() || hasRemoteVideo());
        callUpdateStatus = CallUpdateStatus.IDLE;
    }

    /**
     * Queued candidates are applied before the flag is set; afterwards onRTCTrickleIceEvent
     * applies new ones directly. Call this after the remote description is set.
     */
    protected void handleRemoteCandidates() {
        setRemoteCandidates();
        hasRemoteDescription = true;
    }

    /**
     * Does not finish the call directly: the posted HangupEvent reaches onRTCHangupEvent, which
     * finalizes it. FINISHING is not an active status, so repeated calls send nothing more.
     */
    @Override
    public void hangup() {
        if (callActive()) {
            callStatus = CallStatus.FINISHING;
            gateway.sendMessage(SignalingJson.buildHangup(callIdentifier.getCallId(), "Normal call clearing"));
            eventBus.post(new HangupEvent(ErrorCode.NO_ERROR));
        }
    }

    @Override
    public boolean hasLocalVideo() {
        // Before establishment the answer comes from the requested options; afterwards it depends
        // on whether a local video track exists.
        return (callStatus != CallStatus.ESTABLISHED) ? (callOptions() != null && callOptions().isVideo()) : (localVideoTrack != null);
    }

    @Override
    public boolean hasRemoteVideo() {
        return remoteVideoTrack != null;
    }

    @Override
    public boolean hasScreenShare() {
        return hasDisplayMedia;
    }

    @Override
    public String id() {
        return callIdentifier.getCallId();
    }

    /**
     * Acts only when the requested state differs from the current one, then renegotiates with a
     * new offer.
     */
    @Override
    public void localVideo(boolean enabled) {
        if (enabled && !hasLocalVideo()) {
            enableVideo();
        } else if (!enabled && hasLocalVideo()) {
            disableVideo();
        } else return;

        createUpdateOffer();
    }

    @Override
    public RTCVideoTrack localVideoTrack() {
        return EventFactory.wrap(localVideoTrack);
    }

    @Override
    public void mute(boolean mute) {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(!mute);
        }
    }

    @Override
    public boolean muted() {
        // Without an audio track the call reports not muted, and mute does nothing.
        return localAudioTrack != null && !localAudioTrack.enabled();
    }

    /**
     * Scores outside (0, 5], such as 0 or 5.5, are logged and dropped without being stored. The
     * listener fires only when the quality category changes during an established call. A report
     * goes to the remote side on a first poor score or on a 3.6 crossing, but only when
     * established. Every valid score becomes the new comparison base.
     */
    protected void onNetworkQualityChanged(MosScore networkScore) {
        Double networkQualityValue = networkScore.getScore();
        NetworkQuality networkQuality = networkScore.getQuality();

        if (networkQualityValue == null || networkQualityValue <= 0 || networkQualityValue > 5) {
            LOGGER.warn(String.format("Invalid MOS value: %s for statistics: %s", networkQualityValue, networkQuality));
            return;
        }
        if (networkQualityListener != null) {
            if (!networkQualityStatistics.getQuality().equals(networkQuality) && callStatus == CallStatus.ESTABLISHED) {
                networkQualityListener.onNetworkQualityChanged(new NetworkQualityChangedEvent(networkQuality));
            }
        }
        if (initialQualityBad(networkScore) || qualityChanged(networkScore)) {
            if (callStatus == CallStatus.ESTABLISHED) {
                Map<String, Object> info = new HashMap<String, Object>(){{
                    put("networkQuality", networkScore.getQuality().getScore());
                }};
                sendInfo(InfoType.REMOTE_NETWORK_QUALITY.getTypeName(), info);
                networkQualitySentToRemote = true;
            }
        }
        this.networkQualityStatistics = networkScore;
    }

    /**
     * The remote quality arrives as a number from 1 to the count of NetworkQuality values and maps
     * to values()[n - 1], so 2 picks the second constant; intValue truncates 2.7 to 2. Non-numbers
     * and out-of-range values are logged and dropped.
     */
    @Subscribe
    public void onRTCCallInfoEvent(InfoEvent infoEvent) {
        LOGGER.info(String.format("[CALL] Received %s", infoEvent));
        InfoType infoType = InfoType.fromString(infoEvent.getType());
        if (infoType == InfoType.REMOTE_NETWORK_QUALITY) {
            Map<String, Object> contents = infoEvent.getContents();
            if (contents.containsKey("networkQuality")) {
                Object contentValue = contents.get("networkQuality");
                if (!(contentValue instanceof Number)) {
                    LOGGER.warn(String.format("Invalid remote network quality value: %s", contentValue));
                    return;
                }
                int networkScore = ((Number) contentValue).intValue();
                NetworkQuality[] qualities = NetworkQuality.values();
                if (networkScore < 1 || networkScore > qualities.length) {
                    LOGGER.warn(String.format("Invalid remote network quality value: %s", contentValue));
                    return;
                }
                NetworkQuality quality = qualities[networkScore - 1];
                onRemoteNetworkQualityChanged(new NetworkQualityChangedEvent(quality));
            }
        }
    }

    /**
     * Remote video is taken from the receiver when the transceiver direction is RECV_ONLY or
     * SEND_RECV, and cleared otherwise. Needs peerConnectionMediaMonitor, which exists only after
     * establishment.
     */
    @Subscribe
    public void onRTCCallUpdatedEvent(UpdatedCallEvent updatedCallEvent) {
        LOGGER.info(String.format("[CALL] Received %s", updatedCallEvent));

        if (videoRtpTransceiver == null) {
            videoRtpTransceiver = getVideoRtpTransceiver();
        }

        if(videoRtpTransceiver != null) {
            boolean enabled = videoRtpTransceiver.getDirection().equals(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
                    || videoRtpTransceiver.getDirection().equals(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);

            remoteVideoTrack = (VideoTrack) (enabled ? videoRtpTransceiver.getReceiver().track() : null);
        }

        peerConnectionMediaMonitor.setVideo(hasLocalVideo() || hasRemoteVideo());
        callEventListener.onUpdated(EventFactory.callUpdated(localVideoTrack, remoteVideoTrack));
    }

    /**
     * The transceiver direction is adjusted from the offer's a=recvonly or a=inactive markers
     * before the remote description is applied; the answer is created only after that description
     * has been set.
     */
    @Subscribe
    public void onRTCCallUpdatingEvent(UpdatingCallEvent updatingCallEvent) {
        LOGGER.info(String.format("[CALL] Received %s", updatingCallEvent));
        SessionDescription origSdp = updatingCallEvent.getDescription();
        String originalDescription = origSdp.description;

        if (videoRtpTransceiver != null) {
            boolean negotiateReceive = originalDescription.contains("a=recvonly") || originalDescription.contains("a=inactive");
            videoRtpTransceiver.setDirection(TransceiverDirections.flipDirection(videoRtpTransceiver.getDirection(), negotiateReceive));
        }

        peerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
                PeerConnection pc = DefaultCall.this.peerConnection;
                RenegotiationObserver observer = new RenegotiationObserver(callIdentifier, pc, gateway, "answer");
                pc.createAnswer(observer, new MediaConstraints());
            }
        }, origSdp);
    }

    /**
     * The FINISHED check makes sure the call is finalized only once, whichever of an error or a
     * hangup comes first.
     */
    @Subscribe
    public void onRTCErrorEvent(RTCErrorEvent rtcErrorEvent) {
        LOGGER.warn(String.format("[CALL] Received %s", rtcErrorEvent));
        if (CallStatus.FINISHED != callStatus) {
            finalizeCall(() -> sendErrorEvent(rtcErrorEvent));
        }
    }

    @Subscribe
    public void onRTCHangupEvent(HangupEvent hangupEvent) {
        LOGGER.info(String.format("[CALL] Received %s", hangupEvent));
        if (CallStatus.FINISHED != callStatus) {
            finalizeCall(() -> sendHangupEvent(hangupEvent));
        }
    }

    /**
     * A null candidate marks the end of gathering and is sent as an ICE-completed message instead
     * of a candidate.
     */
    @Subscribe
    public void onRTCIceCandidateEvent(IceCandidateEvent iceCandidateEvent) {
        LOGGER.info(String.format("[CALL] Received %s", iceCandidateEvent));
        if (iceCandidateEvent.getCandidate() == null) {
            gateway.sendMessage(SignalingJson.buildIceCompleted(callIdentifier));
        } else {
            gateway.sendMessage(SignalingJson.buildIceCandidate(callIdentifier, iceCandidateEvent.getCandidate()));
        }
    }

    @Subscribe
    public void onRTCIceConnectedEvent(IceConnectedEvent iceConnectedEvent) {
        LOGGER.info(String.format("[CALL] Received %s", iceConnectedEvent));
        isIceConnected = true;
        // Capture starts here only when no update is pending; during ADDING_VIDEO
        // handleCallUpdateResponse starts it instead.
        if (hasLocalVideo() && localVideoCapturer != null && callUpdateStatus == CallUpdateStatus.IDLE) {
            localVideoCapturer.startCapture(640, 480, 30);
        }
        emitCallEstablishedEvent();
    }

    /**
     * ICE failure is turned into a hangup with a connection error, which onRTCHangupEvent then
     * finalizes.
     */
    @Subscribe
    public void onRTCIceFailedEvent(IceFailedEvent iceFailedEvent) {
        eventBus.post(new HangupEvent(ErrorCode.EC_CONNECTION_ERROR));
    }

    @Subscribe
    public void onRTCNetworkQualityChangedEvent(MosEvent mosEvent) {
        LOGGER.info(String.format("[CALL] Received %s", mosEvent));
        onNetworkQualityChanged(mosEvent.getMosScore());
    }

    /**
     * Candidates that arrive before the remote description is applied are queued, because the
     * connection cannot take them yet.
     */
    @Subscribe
    public void onRTCTrickleIceEvent(TrickleIceEvent trickleIceEvent) {
        LOGGER.info(String.format("[CALL] Received %s", trickleIceEvent));
        if (!hasRemoteDescription) {
            remoteCandidates.add(trickleIceEvent.getCandidate());
        } else {
            addIceCandidate(trickleIceEvent.getCandidate());
        }
    }

    /**
     * The listener fires only when the remote quality differs from the last locally measured
     * quality and the call is established.
     */
    protected void onRemoteNetworkQualityChanged(NetworkQualityChangedEvent networkQualityChangedEvent) {
        NetworkQuality networkQuality = networkQualityChangedEvent.getNetworkQuality();
        if (networkQualityListener != null) {
            if (!networkQualityStatistics.getQuality().equals(networkQuality) && callStatus == CallStatus.ESTABLISHED) {
                networkQualityListener.onRemoteNetworkQualityChanged(new NetworkQualityChangedEvent(networkQuality));
            }
        }
    }

    @Override
    public RTCVideoTrack remoteVideoTrack() {
        return EventFactory.wrap(remoteVideoTrack);
    }

    /**
     * The pattern accepts digits, *, #, A to D and the empty string. The sender is looked up
     * lazily; DTMF_UNAVAILABLE switches to a signaling message with a 500 ms duration, and any
     * other error is rethrown. In-band tones last 500 ms with a 50 ms gap.
     */
    @Override
    public void sendDTMF(String dtmf) throws ActionFailedException {
        if (dtmf == null || !dtmf.matches("[0-9*#A-D]*")) {
            throw new ActionFailedException(ErrorCode.INVALID_DTMF_TONE);
        }
        if (dtmfSender == null) {
            try {
                dtmfSender = DtmfSenders.getDtmfSenderStrict(peerConnection);
            } catch (ActionFailedException e) {
                if (e.getErrorCode().equals(ErrorCode.DTMF_UNAVAILABLE)) {
                    dtmfUnavailable = true;
                } else {
                    throw e;
                }
            }
        }
        if (dtmfSender != null && !dtmfUnavailable) {
            dtmfSender.insertDtmf(dtmf, 500, 50);
        } else {
            int defaultDuration = 500;
            gateway.sendMessage(SignalingJson.buildDtmfInfo(callIdentifier, dtmf, defaultDuration));
        }
    }

    /**
     * Info messages are sent only in ESTABLISHED; otherwise they are logged and dropped.
     */
    void sendInfo(String infoTypeText, Map<String, Object> contents) {
        if (callStatus != CallStatus.ESTABLISHED) {
            LOGGER.warn("Cannot send info, call is not established.");
            return;
        }

        String messageBody = SignalingJson.buildInfo(infoTypeText, contents, callIdentifier);
        gateway.sendMessage(messageBody);
    }

    @Override
    public void setEventListener(CallEventListener callEventListener) {
        this.callEventListener = callEventListener;
    }

    @Override
    public void setNetworkQualityListener(NetworkQualityListener networkQualityListener) {
        this.networkQualityListener = networkQualityListener;
    }

    @Override
    public CallerInfo source() {
        return source;
    }

    @Override
    public void speakerphone(boolean enabled) {
        rtcAudioHandler.speakerphone(enabled);
    }

    @Override
    public boolean speakerphone() {
        return rtcAudioHandler.speakerphone();
    }

    /**
     * Does nothing unless the capture prompt returned RESULT_OK and sharing is not already on.
     * With camera video the capturer is swapped on the existing transceiver and capture starts at
     * once; without it a screen track is added through addLocalVideo. Either way a new offer
     * follows.
     */
    @Override
    public void startScreenShare(ScreenCapturer screenCapturer) {
        if (screenCapturer.getScreenCaptureIntentResult() != CAPTURE_PERMISSION_GRANTED) {
            return;
        }
        if (hasDisplayMedia) {
            return;
        }
        hasDisplayMedia = true;

        if (hasLocalVideo()) {
            hasUserMedia = true;
            changeToScreenCapture(screenCapturer);
        } else {
            createLocalScreenTrack(screenCapturer);
            addLocalVideo();
        }
        createUpdateOffer();
    }

    @Override
    public Date startTime() {
        return callDuration.getStartTime();
    }

    @Override
    public CallStatus status() {
        return callStatus;
    }

    /**
     * Returns to the camera when it was on before sharing, otherwise removes video, then
     * renegotiates with a new offer.
     */
    @Override
    public void stopScreenShare() {
        if (!hasDisplayMedia) {
            return;
        }
        hasDisplayMedia = false;

        if (hasUserMedia) {
            hasUserMedia = false;
            changeToCameraCapture();
        } else {
            disableVideo();
        }
        createUpdateOffer();
    }
}
