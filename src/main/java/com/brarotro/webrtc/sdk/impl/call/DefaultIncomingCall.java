/*
 * Handles a call that arrives in the RINGING state and is answered locally. The remote offer
 * either comes with the constructor or arrives later through setRemoteDescription. When the offer
 * is present, accept and decline act at once. Otherwise they record the answer in
 * incomingCallAnswer, and setRemoteDescription carries it out when the offer lands. Accepting
 * creates the peer connection and audio track on the serial task runner, applies the remote offer,
 * attaches local video if present, and creates an answer. A SetSessionDescriptionEvent on the bus
 * is then sent through the gateway as a call accept. If no offer is stored three seconds after
 * construction, a hangup event is posted.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import events.CallResponseEvent;
import events.HangupEvent;
import events.SetSessionDescriptionEvent;

import app.call.signaling.SignalingJson;

import util.webrtc.TaskRunner;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import caller.CallerInfo;

import logging.Logger;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

import sdp.observer.CreateLocalDescriptionObserver;
import sdp.observer.LoggingSdpObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DefaultIncomingCall extends DefaultCall implements IncomingCall {

    /**
     * Delay in milliseconds, passed to Timer.schedule, before the constructor's check for a
     * missing remote description runs.
     */
    private static final int DELAY = 3000;
    private static final Logger LOGGER = Logger.getLogger(DefaultIncomingCall.class.getName());
    private CallOptions callOptions;
    /**
     * Stays null until the offer is known; accept and decline test it to choose between acting now
     * and deferring.
     */
    private SessionDescription remoteDescription;
    /**
     * Answer given while remoteDescription was still null; setRemoteDescription replays ACCEPTED
     * or DECLINED and does nothing for PENDING.
     */
    private IncomingCallAnswer incomingCallAnswer = IncomingCallAnswer.PENDING;
    /**
     * Video flag taken from the signalled call; hasRemoteVideo returns it only while the call is
     * still calling, ringing or connecting.
     */
    private final boolean hasRemoteVideo;

    public DefaultIncomingCall(String callId, String correlationId, CallerInfo source, CallerInfo destination, Context context, boolean hasRemoteVideo, RecordingOptions recordingOptions, Map<String, String> customData, Gateway gateway, EventBus eventBus, String token) {
        // Passes a null remote description, so the full constructor schedules the timeout check.
        this(callId, correlationId, source, destination, context, hasRemoteVideo, recordingOptions, customData, null, gateway, eventBus, token);
    }

    public DefaultIncomingCall(String callId, String correlationId, CallerInfo source, CallerInfo destination, Context context, boolean hasRemoteVideo, RecordingOptions recordingOptions, Map<String, String> customData, SessionDescription remoteDescription, Gateway gateway, EventBus eventBus, String token) {
        // The call starts in RINGING, which is the only status accept responds to.
        super(gateway, eventBus, context, source, destination, new CallIdentifier(callId, correlationId), CallStatus.RINGING, token);
        this.hasRemoteVideo = hasRemoteVideo;
        // Initial options: video follows whether the caller offered video and uses default video
        // options; accept(CallOptions) may replace them later.
        callOptions = callOptions(hasRemoteVideo, VideoOptions.builder().build(), recordingOptions, customData);
        if (remoteDescription != null) {
            this.remoteDescription = remoteDescription;
        } else {
            scheduleRemoteDescriptionCheck();
        }
    }

    private void acceptIncomingCall() {
        // Runs on the serial task runner, so accept returns at once. Any exception raised while
        // building the connection or applying the offer is logged and posted as an RTCErrorEvent
        // instead of reaching the caller.
        TaskRunner.runSerial(() -> {
            try {
                createPeerConnection();
                createLocalAudioTrack();
                // The local audio track is added before the remote offer is applied and the answer
                // is created.
                peerConnection.addTrack(localAudioTrack, streamIds);
                setRemoteDescriptionAndCreateAnswer(peerConnection, remoteDescription);
            } catch (Exception exception) {
                LOGGER.error(String.format("Accepting incoming call failed with error: %s", exception.getMessage()));
                eventBus.post(new RTCErrorEvent(ErrorCode.EC_WEBRTC_ERROR));
            }
        });
    }

    private CallOptions callOptions(boolean video, VideoOptions videoOptions, RecordingOptions recordingOptions, Map<String, String> customData) {
        return CallOptions.builder()
                .video(video)
                .videoOptions(videoOptions)
                .recordingOptions(recordingOptions)
                .customData(customData)
                .build();
    }

    private void declineIncomingCall() {
        // The status is moved to FINISHING and the flow manager is finished before the decline is
        // signalled and the hangup is posted.
        callStatus = CallStatus.FINISHING;
        callFlowManager.finish();
        gateway.sendMessage(SignalingJson.buildCallDecline(callIdentifier));
        // A local decline is reported on the bus as a hangup with the user-busy code.
        eventBus.post(new HangupEvent(ErrorCode.EC_VOICE_USER_BUSY));
    }

    // Terminates the call if no remote description has arrived after the delay.
    private void scheduleRemoteDescriptionCheck() {
        // Each check gets its own Timer, and the task cancels it when it fires, so the timer runs
        // exactly once.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // If the offer arrived during the delay, the check does nothing.
                if (remoteDescription == null) {
                    eventBus.post(new HangupEvent(ErrorCode.EC_CALL_TERMINATED));
                }
            }
        }, DELAY);
    }

    private void setRemoteDescriptionAndCreateAnswer(PeerConnection peerConnection, SessionDescription remoteDescription) {
        peerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
                // The video transceiver is looked up only when the offer has an m=video section;
                // otherwise videoRtpTransceiver keeps whatever value it already had.
                if (remoteDescription.description.contains("m=video")) {
                    videoRtpTransceiver = getVideoRtpTransceiver();
                }
                if (hasLocalVideo()) {
                    createLocalVideoTrack();
                    // Turns the transceiver found in the offer into a sending one by setting
                    // SEND_RECV and attaching the local track and stream ids.
                    videoRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                    videoRtpTransceiver.getSender().setTrack(localVideoTrack, true);
                    videoRtpTransceiver.getSender().setStreams(streamIds);
                }
                // Remote candidates are handled only after the remote description has been set
                // successfully. The answer observer is then given the event bus and the
                // connection.
                handleRemoteCandidates();
                peerConnection.createAnswer(new CreateLocalDescriptionObserver(eventBus, peerConnection), new MediaConstraints());
            }
        }, remoteDescription);
    }

    @Override
    public void accept() {
        // A second accept is ignored because the first one moves the status to CONNECTING.
        if (callStatus != CallStatus.RINGING) {
            return;
        }

        callStatus = CallStatus.CONNECTING;

        if (remoteDescription != null) {
            acceptIncomingCall();
        } else {
            // The status is already CONNECTING here; setRemoteDescription later runs
            // acceptIncomingCall.
            incomingCallAnswer = IncomingCallAnswer.ACCEPTED;
        }
    }

    @Override
    public void accept(CallOptions options) {
        // The video flag always comes from the new options, while the other three values fall back
        // to the current ones when null. For example, video true with null recording options keeps
        // the recording options given to the constructor.
        callOptions = callOptions(
                options.isVideo(),
                options.getVideoOptions() != null ? options.getVideoOptions() : callOptions.getVideoOptions(),
                options.getRecordingOptions() != null ? options.getRecordingOptions() : callOptions.getRecordingOptions(),
                options.getCustomData() != null ? options.getCustomData() : callOptions.getCustomData()
        );
        // The options are replaced even if accept then returns early because the call is no longer
        // ringing.
        accept();
    }


    @Override
    public CallOptions callOptions() {
        return callOptions;
    }

    @Override
    public void decline() {
        // Unlike accept, decline does not check the call status.
        if (remoteDescription != null) {
            declineIncomingCall();
        } else {
            incomingCallAnswer = IncomingCallAnswer.DECLINED;
        }
    }

    @Override
    public boolean hasRemoteVideo() {
        // Before media is up, the flag signalled with the call is used; after that the base class
        // decides.
        if (callStatus == CallStatus.CALLING || callStatus == CallStatus.RINGING || callStatus == CallStatus.CONNECTING) {
            return hasRemoteVideo;
        }
        return super.hasRemoteVideo();
    }

    @Subscribe
    public void onRTCLocalDescriptionEvent(SetSessionDescriptionEvent setSessionDescriptionEvent) {
        LOGGER.debug(String.format("[INCOMING CALL] Received local description %s", setSessionDescriptionEvent));
        // Only the SDP text of the local answer is sent, wrapped as a call-accept message with the
        // call identifier.
        gateway.sendMessage(SignalingJson.buildCallAccept(callIdentifier, setSessionDescriptionEvent.getSessionDescription().description));
    }

    @Subscribe
    public void onRemoteSessionDescriptionEvent(CallResponseEvent remoteSessionDescriptionEvent) {
        LOGGER.debug(String.format("[INCOMING CALL] Received remote description %s", remoteSessionDescriptionEvent));
        // The description is applied with a logging-only observer, and any pending call update is
        // handled right after the request.
        peerConnection.setRemoteDescription(new LoggingSdpObserver(), remoteSessionDescriptionEvent.getSessionDescription());
        if (callUpdateStatus != CallUpdateStatus.IDLE) {
            handleCallUpdateResponse();
        }
    }

    @Override
    public RecordingOptions recordingOptions() {
        return callOptions.getRecordingOptions();
    }

    // Carries out an answer that was given before the remote description arrived.
    public void setRemoteDescription(SessionDescription remoteDescription) {
        // The field is stored before the answer is replayed, so acceptIncomingCall reads it and
        // the timeout check no longer posts a hangup.
        this.remoteDescription = remoteDescription;
        if (incomingCallAnswer.equals(IncomingCallAnswer.ACCEPTED)) {
            acceptIncomingCall();
        } else if (incomingCallAnswer.equals(IncomingCallAnswer.DECLINED)) {
            declineIncomingCall();
        }
    }

}
