/*
 * Places an outgoing call, either to a phone number with CallPhoneNumberOptions or through another
 * action with general CallOptions. A StartCallEvent starts media setup and offer creation on the
 * serial task runner. A SetSessionDescriptionEvent turns the local offer into a signalling request
 * sent through the gateway. Ringing, remote description, accept and disconnect events then move
 * the status and notify the listener. On ICE connection it starts video capture and reports either
 * early media or an established call, depending on the last remote response.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.CallPhoneNumberOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import events.CallAcceptedEvent;
import events.CallResponseEvent;
import events.HangupEvent;
import events.IceConnectedEvent;
import events.RingingEvent;
import events.SetSessionDescriptionEvent;
import events.StartCallEvent;

import app.call.signaling.SignalingJson;

import util.webrtc.TaskRunner;

import java.util.Map;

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

public class DefaultOutgoingCall extends DefaultCall implements OutgoingCall {

    private static final Logger LOGGER = Logger.getLogger(DefaultOutgoingCall.class.getName());

    /**
     * Exactly one of these two fields is set, depending on the constructor; the other stays null.
     */
    private CallOptions callOptions;
    private CallPhoneNumberOptions callPhoneNumberOptions;
    /**
     * The action name is sent as the signalling command and also selects which request builder is
     * used.
     */
    private final Action action;
    /**
     * Overwritten by every remote response; read when ICE connects to choose between early media
     * and established.
     */
    private boolean isEarlyMedia;

    public DefaultOutgoingCall(Gateway gateway, EventBus eventBus, CallRequest callRequest, CallerInfo source, CallOptions callOptions, Action action) {
        super(gateway, eventBus, callRequest.getContext(), source, new CallerInfo(callRequest.getDestination()), callRequest.getToken());
        this.callOptions = callOptions;
        this.action = action;
        // The listener may be null; the ringing and ICE handlers check it before use.
        this.callEventListener = callRequest.getCallEventListener();
    }

    public DefaultOutgoingCall(Gateway gateway, EventBus eventBus, CallRequest callRequest, CallerInfo source, CallPhoneNumberOptions callPhoneNumberOptions, Action action) {
        super(gateway, eventBus, callRequest.getContext(), source, new CallerInfo(callRequest.getDestination()), callRequest.getToken());
        this.callPhoneNumberOptions = callPhoneNumberOptions;
        this.action = action;
        this.callEventListener = callRequest.getCallEventListener();
    }

    private String createCallRequest(SessionDescription localDescription) {
        String destinationIdentity = destination.getIdentity();
        String sdp = localDescription.description;
        String callCommandName = action.getName();
        // PSTN_CALL reads callPhoneNumberOptions and builds a Viber-style offer with the from
        // number, recording options and Viber flag. Any other action reads callOptions and sends
        // custom data and recording options.
        if (Action.PSTN_CALL.getName().equals(callCommandName)) {
            String from = callPhoneNumberOptions.getFrom();
            RecordingOptions recordingOptions = callPhoneNumberOptions.getRecordingOptions();
            boolean isViberTriedFirst = callPhoneNumberOptions.getViber();
            return SignalingJson.buildViberOffer(callCommandName, callIdentifier, destinationIdentity, sdp, from, recordingOptions, isViberTriedFirst);
        } else {
            Map<String, String> callCustomData = callOptions.getCustomData();
            RecordingOptions recordingOptions = callOptions.getRecordingOptions();
            return SignalingJson.buildCallOffer(callCommandName, callIdentifier, destinationIdentity, sdp, callCustomData, recordingOptions);
        }
    }

    private void createOffer(PeerConnection peerConnection) {
        // The created offer is handed to an observer holding the event bus and connection, not
        // used inline.
        peerConnection.createOffer(
                new CreateLocalDescriptionObserver(eventBus, peerConnection), new MediaConstraints()
        );
    }

    private void setRemoteDescription(SessionDescription sessionDescription) {
        TaskRunner.runSerial(() -> {
            // A pending call update is handled only after the remote description has been set
            // successfully.
            peerConnection.setRemoteDescription(new LoggingSdpObserver() {
                @Override
                public void onSetSuccess() {
                    if (callUpdateStatus != CallUpdateStatus.IDLE) {
                        handleCallUpdateResponse();
                    }
                }
            }, sessionDescription);
            // Runs in the same serial task right after the set request, not inside the success
            // callback.
            handleRemoteCandidates();
        });
    }

    private void startCall() {
        TaskRunner.runSerial(() -> {
            try {
                createPeerConnection();
                createLocalAudioTrack();
                peerConnection.addTrack(localAudioTrack, streamIds);
                // With local video, a SEND_RECV video transceiver carrying the local track is
                // added, so the offer includes video.
                if (hasLocalVideo()) {
                    createLocalVideoTrack();
                    videoRtpTransceiver = peerConnection.addTransceiver(
                            localVideoTrack,
                            new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV, streamIds)
                    );
                }

                createOffer(peerConnection);
            } catch (Exception exception) {
                LOGGER.error(String.format("Starting call failed with error: %s", exception.getMessage()));
                eventBus.post(new RTCErrorEvent(ErrorCode.EC_WEBRTC_ERROR));
            }
        });
    }

    @Override
    public CallOptions callOptions() {
        return callOptions;
    }

    @Subscribe
    public void onCallAccepted(CallAcceptedEvent callAcceptedEvent) {
        LOGGER.debug(String.format("[OUTGOING CALL] Received call accepted event %s", callAcceptedEvent));
        // Acceptance marks the established time, starts connection monitoring and reports the
        // current local and remote video tracks.
        callDuration.setCallEstablished();
        createPeerConnectionMonitor();
        callEventListener.onEstablished(EventFactory.callEstablished(localVideoTrack, remoteVideoTrack));
    }

    @Subscribe
    public void onLocalDescriptionEvent(SetSessionDescriptionEvent setSessionDescriptionEvent) {
        LOGGER.debug(String.format("[OUTGOING CALL] Received local description %s", setSessionDescriptionEvent));
        // The status becomes CALLING only once a local offer exists to send.
        callStatus = CallStatus.CALLING;
        String callRequest = createCallRequest(setSessionDescriptionEvent.getSessionDescription());
        gateway.sendMessage(callRequest);
    }

    @Subscribe
    public void onRTCCallRingingEvent(RingingEvent event) {
        LOGGER.debug(String.format("[OUTGOING CALL] Received %s", event));
        callStatus = CallStatus.RINGING;
        if (callEventListener != null) {
            callEventListener.onRinging(EventFactory.callRinging());
        }
    }

    @Subscribe
    public void onRTCDisconnectedEvent(RTCDisconnectedEvent rtcDisconnectedEvent) {
        LOGGER.debug(String.format("[OUTGOING CALL] Received %s", rtcDisconnectedEvent));
        // A disconnect while still INITIALIZING becomes a connection-error hangup; in any later
        // status this handler only logs.
        if (CallStatus.INITIALIZING.equals(callStatus)) {
            eventBus.post(new HangupEvent(ErrorCode.EC_CONNECTION_ERROR));
        }
    }

    @Override
    @Subscribe
    public void onRTCIceConnectedEvent(IceConnectedEvent rtcIceConnectedEvent) {
        LOGGER.debug(String.format("[OUTGOING CALL] Received %s", rtcIceConnectedEvent));
        isIceConnected = true;
        // Capture starts at 640x480 and 30 fps only with local video, an existing capturer and no
        // call update in progress.
        if (hasLocalVideo() && localVideoCapturer != null && callUpdateStatus == CallUpdateStatus.IDLE) {
            localVideoCapturer.startCapture(640, 480, 30);
        }

        if (callEventListener != null) {
            // Both branches run only when a listener is set. With early media the flow manager is
            // activated and the status set to ESTABLISHED, but the listener receives early media
            // instead of established.
            if (isEarlyMedia) {
                callFlowManager.activate();
                callStatus = CallStatus.ESTABLISHED;
                callEventListener.onEarlyMedia(EventFactory.callEarlyMedia());
            } else {
                emitCallEstablishedEvent();
            }
        }
    }

    @Subscribe
    public void onRTCStartCallEvent(StartCallEvent rtcStartCallEvent) {
        LOGGER.debug(String.format("[OUTGOING CALL] Received %s", rtcStartCallEvent));
        startCall();
    }

    @Subscribe
    public void onRemoteSessionDescriptionEvent(CallResponseEvent remoteSessionDescriptionEvent) {
        LOGGER.debug(String.format("[OUTGOING CALL] Received remote description %s", remoteSessionDescriptionEvent));
        // A later response without early media clears the flag, so the next ICE connection reports
        // the call as established.
        isEarlyMedia = remoteSessionDescriptionEvent.isEarlyMedia();
        setRemoteDescription(remoteSessionDescriptionEvent.getSessionDescription());
    }

    @Override
    public RecordingOptions recordingOptions() {
        // Calls built with phone-number options have a null callOptions, so their recording
        // options are read from callPhoneNumberOptions.
        return callOptions != null ? callOptions.getRecordingOptions() : callPhoneNumberOptions.getRecordingOptions();
    }

}
