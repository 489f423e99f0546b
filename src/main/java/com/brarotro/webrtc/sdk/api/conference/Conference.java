/*
 * Declares the controls and state of a conference: identity, status, options, recording options
 * and timing, inviting others, leaving, its users and their remote videos, audio controls, local
 * camera and screen share. Unlike ApplicationCall and RoomCall, no method here declares a checked
 * exception. The listener is set and read back through one accessor pair.
 */
package com.brarotro.webrtc.sdk.api.conference;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Conference {
    void setEventListener(ConferenceEventListener conferenceEventListener);

    ConferenceEventListener getEventListener();

    String id();

    ConferenceStatus status();

    ConferenceOptions options();

    RecordingOptions recordingOptions();

    Date startTime();

    Date joinTime();

    Date endTime();

    /**
     * Invites the given destinations to this conference.
     */
    void invite(String destinations);

    /**
     * Ends this device's participation; status then runs through LEAVING to LEFT.
     */
    void leave();

    List<ConferenceUser> users();

    /**
     * Remote tracks per user under a string key; either track in a RemoteVideo may be null.
     */
    Map<String, RemoteVideo> remoteVideos();

    void mute(boolean mute);

    boolean muted();

    void speakerphone(boolean speakerphone);

    boolean speakerphone();

    void cameraVideo(boolean cameraVideo);

    boolean hasCameraVideo();

    RTCVideoTrack localCameraTrack();

    VideoOptions.CameraOrientation cameraOrientation();

    void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation);

    void startScreenShare(ScreenCapturer screenCapturer);

    void stopScreenShare();

    boolean hasScreenShare();

    RTCVideoTrack localScreenShareTrack();
}
