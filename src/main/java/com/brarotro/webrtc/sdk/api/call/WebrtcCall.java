package com.brarotro.webrtc.sdk.api.call;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.options.WebrtcCallOptions;
import com.brarotro.webrtc.sdk.api.event.WebrtcCallEventListener;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;

import java.util.Map;

/**
 * Separates camera video from screen share, with a local and a remote track for each, instead of
 * Call's single local and remote track.
 */
public interface WebrtcCall extends BasicCall {
    /**
     * Sets {@link WebrtcCallEventListener} on which events from this call will be delivered.
     *
     * @param eventListener implementation of the {@link WebrtcCallEventListener}.
     */
    void setEventListener(WebrtcCallEventListener eventListener);

    WebrtcCallEventListener getEventListener();

    /**
     * Returns the WebRTC-specific options. WebrtcCallBasicOptions returns this same value typed as
     * BasicCallOptions.
     */
    default WebrtcCallOptions webrtcCallOptions() { return (WebrtcCallOptions) options(); }
    @Override
    BasicCallOptions options();

    /**
     * Returns a map of custom data for the call.
     *
     * @return A map containing custom data for the call.
     */
    Map<String, String> customData();

    /**
     * In case of a call having a local video stream, once in the {@link CallStatus#ESTABLISHED} call state, you may use this value to render it accordingly.
     */
    RTCVideoTrack localCameraTrack();

    /**
     * In case of a call having a local screen share stream, once in the {@link CallStatus#ESTABLISHED} call state, you may use this value to render it accordingly.
     */
    RTCVideoTrack localScreenShareTrack();

    /**
     * In case of a call having a remote video stream, once in the {@link CallStatus#ESTABLISHED} call state, you may use this value to render it accordingly.
     */
    RTCVideoTrack remoteCameraTrack();

    /**
     * In case of a call having a remote screen share stream, once in the {@link CallStatus#ESTABLISHED} call state, you may use this value to render it accordingly.
     */
    RTCVideoTrack remoteScreenShareTrack();

    @Override
    void hangup();


    /**
     * Starting and stopping a share both throw checked ActionFailedException, so callers must
     * handle failure.
     */
    void startScreenShare(@NonNull ScreenCapturer screenCapturer) throws ActionFailedException;

    void stopScreenShare() throws ActionFailedException;


    /**
     * Turns the local camera stream on or off. This can throw ActionFailedException, and
     * hasCameraVideo() tells whether camera video is present.
     */
    void cameraVideo(boolean on) throws ActionFailedException;

    boolean hasCameraVideo();

    boolean hasRemoteCameraVideo();

    /**
     * Covers only the local screen share. The remote side is reported by hasRemoteScreenShare().
     */
    boolean hasScreenShare();

    boolean hasRemoteScreenShare();

    VideoOptions.CameraOrientation cameraOrientation();

    /**
     * Sets the camera orientation.
     */
    void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation);

}
