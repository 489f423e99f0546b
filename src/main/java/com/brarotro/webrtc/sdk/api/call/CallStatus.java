package com.brarotro.webrtc.sdk.api.call;

public enum CallStatus {
    INITIALIZING,
    INITIALIZED,
    CALLING,
    RINGING,
    CONNECTING,
    ESTABLISHED,
    FINISHING,
    FINISHED
}
