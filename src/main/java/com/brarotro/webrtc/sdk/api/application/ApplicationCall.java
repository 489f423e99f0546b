/*
 * Declares the controls and state of a call to an application: identity and custom data, status
 * and timing, hangup, audio controls, local camera and screen share, and the remote videos and
 * participants. The listener is set and read back through one accessor pair. Mute, DTMF, camera
 * video and screen-share start and stop declare ActionFailedException, so callers must handle a
 * refused action; hangup, speakerphone and camera orientation declare none.
 */
package com.brarotro.webrtc.sdk.api.application;

import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.conference.RemoteVideo;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A call to or from an application, with its participants and their videos.
 */
public interface ApplicationCall {
    void setEventListener(ApplicationCallEventListener applicationCallEventListener);

    ApplicationCallEventListener getEventListener();

    String id();

    String applicationId();

    Map<String, String> customData();

    CallOptions callOptions();

    CallStatus status();

    int duration();

    Date startTime();

    Date establishTime();

    Date endTime();

    void hangup();

    void mute(boolean mute) throws ActionFailedException;

    boolean muted();

    void speakerphone(boolean speakerphone);

    boolean speakerphone();

    void sendDTMF(String dtmf) throws ActionFailedException;

    void cameraVideo(boolean cameraVideo) throws ActionFailedException;

    boolean hasCameraVideo();

    RTCVideoTrack localCameraTrack();

    VideoOptions.CameraOrientation cameraOrientation();

    void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation);

    /**
     * Uses a capturer supplied by the caller; stopScreenShare ends it and hasScreenShare reports
     * whether sharing is on.
     */
    void startScreenShare(ScreenCapturer screenCapturer) throws ActionFailedException;

    void stopScreenShare() throws ActionFailedException;

    boolean hasScreenShare();

    RTCVideoTrack localScreenShareTrack();

    /**
     * Remote tracks per participant under a string key; each RemoteVideo may hold a null camera or
     * screen-share track.
     */
    Map<String, RemoteVideo> remoteVideos();

    List<Participant> participants();
}
