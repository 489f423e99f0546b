/*
 * Non-instantiable holder of call defaults. The video camera orientation defaults to the front
 * camera.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;

public final class RTCCallProperties {

    public static final VideoOptions.CameraOrientation DEFAULT_VIDEO_CAMERA_ORIENTATION = VideoOptions.CameraOrientation.FRONT;

    private RTCCallProperties() {
    }
}
