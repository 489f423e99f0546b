package com.brarotro.webrtc.sdk.api.call;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.NetworkQualityListener;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;

import java.util.Date;

import caller.CallerInfo;

/**
 * Represents a call.
 */
public interface Call {

    /**
     * An unique internal ID of the call.
     *
     * @return The value or null if not set.
     */
    String id();

    /**
     * An unique correlation ID of the call.
     *
     * @return The value or null if not set.
     */
    String correlationId();

    /**
     * Non-null, unlike most getters here, which may return null until set. Compare it with
     * CallStatus values such as ESTABLISHED.
     */
    @NonNull
    CallStatus status();

    /**
     * Options that are set when making the call.
     *
     * @return The value or null if not set.
     */
    CallOptions callOptions();

    /**
     *  Caller information for the call sender.
     *
     * @return The value or null if not set.
     */
    CallerInfo source();

    /**
     * Caller information for the call receiver.
     *
     * @return The value or null if not set.
     */
    CallerInfo destination();

    /**
     * Verbose details about recording possibilities.
     *
     * @return The value or null if not set.
     */
    RecordingOptions recordingOptions();

    /**
     * The time when the ringing has started.
     *
     * @return The value or null if not set.
     */
    @Nullable
    Date startTime();

    /**
     * The time when the call was established, which is when the remote peer has accepted the call.
     *
     * @return the value or null if not set.
     */
    @Nullable
    Date establishTime();

    /**
     * The time when the call has ended either from successful disconnection or failure.
     *
     * @return The value or null if not set.
     */
    @Nullable
    Date endTime();

    /**
     * The duration of the call in seconds.
     *
     * @return the duration of the call in seconds.
     */
    int duration();

    /**
     * In case of a call having a remote video stream, once in the {@link CallStatus#ESTABLISHED} call state, you may use this value to render it accordingly.
     */
    RTCVideoTrack remoteVideoTrack();

    /**
     * In case of a call having a local video stream, once in the {@link CallStatus#ESTABLISHED} call state, you may use this value to render it accordingly.
     */
    RTCVideoTrack localVideoTrack();

    /**
     * Sets {@link CallEventListener} on which events from this call will be delivered.
     *
     * @param eventListener implementation of the {@link CallEventListener}.
     */
    void setEventListener(CallEventListener eventListener);

    /**
     * Getter for {@link CallEventListener}.
     */
    CallEventListener getEventListener();

    /**
     * Sets {@link NetworkQualityListener }  on which events from this call will be delivered.
     *
     * @param networkQualityListener implementation of the {@link NetworkQualityListener }.
     */
    void setNetworkQualityListener(NetworkQualityListener networkQualityListener);

    /**
     * Disconnects the call.
     */
    void hangup();

    /**
     * Controls the local video stream of a video call. To check whether the call is a video call,
     * use the {@link Call#hasLocalVideo()} method. The local video track is available through
     * the {@link Call#localVideoTrack()} method.
     *
     * @param on - flag to control local video.
     */
    void localVideo(boolean on);

    /**
     * Tells whether the remote peer sends video. The stream to render is remoteVideoTrack(), once
     * the call is ESTABLISHED.
     */
    boolean hasRemoteVideo();

    /**
     * localVideo(boolean) documents this as the check for whether the call is a video call.
     * Consult it before relying on localVideoTrack().
     */
    boolean hasLocalVideo();

    /**
     * Reads the current orientation. The overload taking a CameraOrientation changes it.
     */
    VideoOptions.CameraOrientation cameraOrientation();

    /**
     * Sets the camera orientation.
     */
    void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation);

    /**
     * The capturer must not be null. Unlike WebrtcCall's version, this declares no
     * ActionFailedException, so failures are not signalled through a checked exception.
     */
    void startScreenShare(@NonNull ScreenCapturer screenCapturer);

    /**
     * Pairs with startScreenShare(). Use hasScreenShare() to learn whether a share is currently
     * active.
     */
    void stopScreenShare();

    /**
     * Reports screen sharing only. Camera video is reported separately by hasLocalVideo().
     */
    boolean hasScreenShare();

    /**
     * Controls the microphone.
     *
     * @param on - flag to control microphone.
     */
    void mute(boolean on);

    /**
     * Returns the current state of the microphone - whether it is muted or not.
     */
    boolean muted();

    /**
     * Controls the speakerphone.
     *
     * @param on flag to control speakerphone.
     */
    void speakerphone(boolean on);

    /**
     * Returns the current state of the speakerphone - whether it is turned on or not.
     */
    boolean speakerphone();

    /**
     * Sends string of the DTMF codes to the other call party.
     *
     * @param dtmfString the DTMF codes to be sent.
     */
    void sendDTMF(@NonNull String dtmfString) throws ActionFailedException;

}
