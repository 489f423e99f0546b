/*
 * Reasons for declining; getType returns the constant name, so BUSY yields "BUSY".
 */
package com.brarotro.webrtc.sdk.api.application;

public enum DeclineType {
    BUSY,
    ERROR;

    public String getType() {
        return name();
    }
}
