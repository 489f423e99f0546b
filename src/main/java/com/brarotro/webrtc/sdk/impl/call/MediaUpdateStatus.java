/*
 * Same three constants as CallUpdateStatus, but a separate enum type that cannot be used in its
 * place.
 */
package com.brarotro.webrtc.sdk.impl.call;

public enum MediaUpdateStatus {
    IDLE,
    ADDING_VIDEO,
    REMOVING_VIDEO
}
