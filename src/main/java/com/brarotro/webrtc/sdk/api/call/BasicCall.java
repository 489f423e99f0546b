package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;

import java.util.Date;

/**
 * The common part of phone, Viber and WebRTC calls.
 */
public interface BasicCall {
    String id();

    CallStatus status();

    BasicCallOptions options();

    Endpoint source();

    Endpoint destination();

    /**
     * The other party of the call, seen from this device.
     */
    Endpoint counterpart();

    Date startTime();

    Date establishTime();

    Date endTime();

    int duration();

    void hangup();

    void mute(boolean mute) throws ActionFailedException;

    boolean muted();

    void speakerphone(boolean speakerphone);

    boolean speakerphone();

    void sendDTMF(String dtmf) throws ActionFailedException;
}
