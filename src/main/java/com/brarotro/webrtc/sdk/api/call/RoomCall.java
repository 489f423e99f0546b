/*
 * Declares the controls and state of a room call: identity and room name, status, options and join
 * and leave times, the participants and their remote videos, audio controls, local camera and
 * screen share. Leaving is done with leave rather than a hangup, and timing is measured from join
 * to leave. Mute, DTMF, camera video and screen-share start and stop declare
 * ActionFailedException; speakerphone and camera orientation declare none.
 */
package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.application.Participant;
import com.brarotro.webrtc.sdk.api.call.options.RoomCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.conference.RemoteVideo;
import com.brarotro.webrtc.sdk.api.event.RoomCallEventListener;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A call joined to a room by name.
 */
public interface RoomCall {
    void setEventListener(RoomCallEventListener roomCallEventListener);

    RoomCallEventListener getEventListener();

    String id();

    String name();

    CallStatus status();

    RoomCallOptions options();

    Date joinTime();

    Date leaveTime();

    int duration();

    /**
     * Ends this device's participation; the room's status then moves toward FINISHED through
     * CallStatus.
     */
    void leave();

    List<Participant> participants();

    /**
     * Remote tracks per participant under a string key; either track in a RemoteVideo may be null.
     */
    Map<String, RemoteVideo> remoteVideos();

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
}
