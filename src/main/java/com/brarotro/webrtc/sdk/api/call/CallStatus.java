/*
 * Lifecycle states of a call, listed from setup through ringing and connection to teardown.
 */
package com.brarotro.webrtc.sdk.api.call;

public enum CallStatus {
    INITIALIZING,
    CALLING,
    RINGING,
    CONNECTING,
    ESTABLISHED,
    FINISHING,
    FINISHED
}
