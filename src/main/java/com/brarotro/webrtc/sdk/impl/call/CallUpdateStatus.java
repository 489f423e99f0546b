/*
 * State of a call's video update: idle, adding video or removing video.
 */
package com.brarotro.webrtc.sdk.impl.call;

public enum CallUpdateStatus {
    IDLE,
    ADDING_VIDEO,
    REMOVING_VIDEO
}
