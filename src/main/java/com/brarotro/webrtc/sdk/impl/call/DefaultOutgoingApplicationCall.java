/*
 * Places an outgoing application call once a StartCallEvent arrives on the bus. On the serial task
 * runner it sets the status to CALLING, creates the local audio stream and transceiver and, if
 * requested, a video stream. It then creates an SDP offer. The offer is sent through the gateway
 * only after it has been set as the local description. A failure to create or set the description
 * goes to handleCallFlowError.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import events.StartCallEvent;

import app.call.signaling.SignalingJson;

import util.webrtc.TaskRunner;

import java.util.Map;

import logging.Logger;

import org.webrtc.MediaConstraints;
import org.webrtc.SessionDescription;

import sdp.observer.LoggingSdpObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DefaultOutgoingApplicationCall extends DefaultApplicationCall {

    private static final Logger LOGGER = Logger.getLogger(DefaultOutgoingApplicationCall.class.getName());

    public DefaultOutgoingApplicationCall(Gateway gateway, EventBus eventBus, CallApplicationRequest callApplicationRequest, CallOptions callOptions, String currentParticipantIdentity) {
        // Context, event listener, application id and token are all taken from the request.
        super(gateway, eventBus, callApplicationRequest.getContext(), callApplicationRequest.getApplicationCallEventListener(), callOptions, currentParticipantIdentity, callApplicationRequest.getApplicationId(), callApplicationRequest.getToken());
    }

    private void createOffer() {
        // The nested observers fix the order: create the offer, set it locally, and send it only
        // on success.
        audioPeerConnection.createOffer(new LoggingSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription localDescription) {
                audioPeerConnection.setLocalDescription(new LoggingSdpObserver() {
                    @Override
                    public void onSetFailure(String error) {
                        LOGGER.error("Failed to set local description.");
                        handleCallFlowError(error, false);
                    }

                    @Override
                    public void onSetSuccess() {
                        sendOffer(localDescription);
                    }
                }, localDescription);
            }

            @Override
            public void onCreateFailure(String error) {
                LOGGER.error("Failed to create local description.");
                handleCallFlowError(error, false);
            }
        }, new MediaConstraints());
    }

    private void sendOffer(SessionDescription localDescription) {
        String sdp = localDescription.description;
        Map<String, String> applicationCallCustomData = callOptions.getCustomData();
        // Media flags for the call message are built from the audio and video options.
        Media media = new Media(new AudioMedia(!callOptions.isAudio()), new VideoMedia(callOptions.isVideo()));
        String applicationCall = SignalingJson.buildApplicationCall(callId, applicationId, sdp, applicationCallCustomData, media);
        gateway.sendMessage(applicationCall);
    }

    private void startCall() {
        TaskRunner.runSerial(() -> {
            // The status becomes CALLING inside the serial task, before any media is created.
            callStatus = CallStatus.CALLING;
            createLocalAudioStream();
            // The audio transceiver is always added before the offer is created; a video stream is
            // added only when the options ask for video.
            audioMediaHandler.addTransceiver();
            if (callOptions.isVideo()) {
                createLocalVideoStream();
            }
            createOffer();
        });
    }

    @Subscribe
    public void onRTCStartCallEvent(StartCallEvent rtcStartCallEvent) {
        LOGGER.debug(String.format("[OUTGOING APPLICATION CALL] Received %s", rtcStartCallEvent));
        startCall();
    }

}
