/*
 * Incoming application call that may be created before its SDP offer exists, as for push-triggered
 * calls. It starts RINGING; accept and decline act at once when the remote description is known,
 * and otherwise are held in incomingCallAnswer until setRemoteDescription delivers the offer and
 * replays them. Without an offer, a 3-second timer posts a REQUEST_TIMEOUT hangup. On accept,
 * local streams are created, the offer is set, an answer is created and set locally, and only then
 * sent through the gateway; any failure in that chain declines with an error and posts a hangup.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.application.DeclineType;
import com.brarotro.webrtc.sdk.api.application.IncomingApplicationCall;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.DeclineOptions;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import events.HangupEvent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import org.webrtc.MediaConstraints;
import org.webrtc.SessionDescription;

import sdp.observer.LoggingSdpObserver;

import app.call.signaling.SignalingJson;

import util.webrtc.TaskRunner;

import org.greenrobot.eventbus.EventBus;

public class DefaultIncomingApplicationCall extends DefaultApplicationCall implements IncomingApplicationCall {

    private static final Logger LOGGER = Logger.getLogger(DefaultIncomingApplicationCall.class.getName());

    /**
     * Milliseconds to wait for the offer; the log message converts it to 3 seconds.
     */
    private static final int DELAY = 3000;

    private final String from;
    private final String fromDisplayName;

    private SessionDescription remoteDescription;
    /**
     * Answer given before the offer arrived; stays PENDING until accept or decline is called
     * without a remote description.
     */
    private IncomingCallAnswer incomingCallAnswer = IncomingCallAnswer.PENDING;
    /**
     * Kept only for a held decline, so the later replay uses the same choice.
     */
    private boolean declineOnAllDevices;

    public DefaultIncomingApplicationCall(
            Gateway gateway,
            EventBus eventBus,
            Context context,
            String callId,
            String from,
            String fromDisplayName,
            String to,
            String applicationId,
            String accessToken) {
        this(gateway, eventBus, context, null, callId, from, fromDisplayName, to, applicationId, accessToken);
    }

    public DefaultIncomingApplicationCall(
            Gateway gateway,
            EventBus eventBus,
            Context context,
            SessionDescription remoteDescription,
            String callId,
            String from,
            String fromDisplayName,
            String to,
            String applicationId,
            String accessToken) {
        // Starts with default CallOptions, which accept(CallOptions) can replace before answering.
        super(gateway, eventBus, context, null, CallOptions.builder().build(), to, applicationId, callId, accessToken);

        this.from = from;
        this.fromDisplayName = fromDisplayName;
        this.callStatus = CallStatus.RINGING;

        // When the offer is supplied up front no timer is needed; otherwise the timeout check is
        // armed.
        if (remoteDescription != null) {
            this.remoteDescription = remoteDescription;
        } else {
            scheduleRemoteDescriptionCheck();
        }
    }

    private void acceptCall() {
        // Queued through TaskRunner.runSerial; the status becomes CONNECTING inside the task, so
        // it changes only when the task actually runs.
        TaskRunner.runSerial(() -> {
            this.callStatus = CallStatus.CONNECTING;
            createLocalAudioStream();

            if (callOptions.isVideo()) {
                createLocalVideoStream();
            }

            setRemoteDescriptionAndCreateAnswer(remoteDescription);
        });
    }

    private void attachAudio() {
        audioMediaHandler.attachTracks();
        audioMediaHandler.reuseTransceiver();
        audioMediaHandler.replaceTrack();
    }

    private void declineCall(DeclineType declineType, String messageInfo, boolean declineOnAllDevices) {
        gateway.sendMessage(SignalingJson.buildApplicationCallDecline(callId, declineType, messageInfo, declineOnAllDevices));
    }

    private void declineIncomingCall(boolean declineOnAllDevices) {
        // With the offer known, the decline is sent now: status goes to FINISHING, the call flow
        // is finished, a BUSY decline is signalled and a BUSY hangup posted. Without the offer,
        // the choice is only recorded for setRemoteDescription to replay.
        if (remoteDescription != null) {
            this.callStatus = CallStatus.FINISHING;
            callFlowManager.finish();
            declineCall(DeclineType.BUSY, "Busy Here", declineOnAllDevices);
            eventBus.post(new HangupEvent(ErrorCode.BUSY));
        } else {
            this.incomingCallAnswer = IncomingCallAnswer.DECLINED;
            this.declineOnAllDevices = declineOnAllDevices;
        }
    }

    private void handleIncomingCallFlowError(String errorMessage) {
        // Error declines are never sent to all devices; the hangup code is derived from the error
        // message.
        declineCall(DeclineType.ERROR, errorMessage, false);
        eventBus.post(new HangupEvent(getUnknownErrorCode(errorMessage)));
    }

    // For push triggered calls, it waits for a certain time for the remote offer to be received before hanging up
    private void scheduleRemoteDescriptionCheck() {
        // A new Timer is created per check and cancelled when its task runs. If the offer arrived
        // within 3 seconds, the task finds it non-null and does nothing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // An accept or decline held in incomingCallAnswer does not stop this timeout; only
                // the offer's arrival does.
                if (remoteDescription == null) {
                    LOGGER.error(String.format(Locale.getDefault(), "Call did not arrive in %d seconds after connecting to platform, hanging up", TimeUnit.MILLISECONDS.toSeconds(DELAY)));
                    eventBus.post(new HangupEvent(ErrorCode.REQUEST_TIMEOUT));
                }
            }
        }, DELAY);
    }

    private void sendAnswer(SessionDescription localDescription) {
        String sdp = localDescription.description;
        // The audio flag is the negation of isAudio, so turning audio off passes true; video
        // passes isVideo directly.
        Media media = new Media(new AudioMedia(!callOptions.isAudio()), new VideoMedia(callOptions.isVideo()));

        final String message = SignalingJson.buildApplicationCallAccept(callId, sdp, media);
        gateway.sendMessage(message);
    }

    /**
     * Chain of callbacks: set the remote offer, apply remote candidates and attach audio, create
     * the answer, set it locally, then send it. Each failure goes to handleIncomingCallFlowError
     * and stops the chain.
     */
    private void setRemoteDescriptionAndCreateAnswer(SessionDescription remoteDescription) {
        audioPeerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetFailure(final String s) {
                LOGGER.error("Failed to set remote description");
                handleIncomingCallFlowError(s);
            }

            @Override
            public void onSetSuccess() {
                setRemoteCandidates();

                attachAudio();

                audioPeerConnection.createAnswer(new LoggingSdpObserver() {
                    @Override
                    public void onCreateFailure(final String s) {
                        LOGGER.error("Failed to create local answer");
                        handleIncomingCallFlowError(s);
                    }

                    @Override
                    public void onCreateSuccess(final SessionDescription localDescription) {
                        audioPeerConnection.setLocalDescription(new LoggingSdpObserver() {
                            @Override
                            public void onSetFailure(final String s) {
                                LOGGER.error("Failed to set local description");
                                handleIncomingCallFlowError(s);
                            }

                            @Override
                            public void onSetSuccess() {
                                // The answer is signalled only once the local description has been
                                // applied.
                                sendAnswer(localDescription);
                            }
                        }, localDescription);
                    }
                }, new MediaConstraints());
            }
        }, remoteDescription);
    }

    @Override
    public void accept() {
        // Ignored once the status has left RINGING, e.g. after acceptCall's task set CONNECTING or
        // a decline with the offer present set FINISHING.
        if (callStatus != CallStatus.RINGING) {
            return;
        }

        if (remoteDescription != null) {
            acceptCall();
        } else {
            // Held until the offer arrives; a later decline before then overwrites it with
            // DECLINED.
            this.incomingCallAnswer = IncomingCallAnswer.ACCEPTED;
        }
    }

    @Override
    public void accept(CallOptions callOptions) {
        // Stores the options and camera orientation first, so the streams built in acceptCall use
        // them.
        this.callOptions = callOptions;
        this.localCameraOrientation = callOptions.getVideoOptions().getCameraOrientation();
        accept();
    }

    @Override
    public void decline() {
        declineIncomingCall(false);
    }

    @Override
    public void decline(DeclineOptions declineOptions) {
        declineIncomingCall(declineOptions.isDeclineOnAllDevices());
    }

    @Override
    public String from() {
        return from;
    }

    @Override
    public String fromDisplayName() {
        return fromDisplayName;
    }

    /**
     * Called when the offer arrives after a push. A held acceptance starts the call, and a held
     * decline now declines as decline() does with the offer present, on all devices when so
     * chosen. When nothing is held, a later accept() proceeds directly.
     */
    public void setRemoteDescription(SessionDescription remoteDescription) {
        // Assigned before the held answer is checked because both acceptCall and
        // declineIncomingCall read this field.
        this.remoteDescription = remoteDescription;
        if (incomingCallAnswer.equals(IncomingCallAnswer.ACCEPTED)) {
            acceptCall();
        } else if (incomingCallAnswer.equals(IncomingCallAnswer.DECLINED)) {
            declineIncomingCall(declineOnAllDevices);
        }
    }
}
