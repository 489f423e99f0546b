/*
 * Presents a basic call between two endpoints, keeping source and destination itself and
 * forwarding timing, status, mute, speakerphone, DTMF, hangup and id to an inner
 * DefaultApplicationCall. The constructor leaves that inner call unset, so it must be assigned
 * before any forwarding method is used.
 */
package com.brarotro.webrtc.sdk.impl;

import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.call.BasicCall;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.impl.call.DefaultApplicationCall;

import java.util.Date;

public class DefaultBasicCall implements BasicCall {

    protected Endpoint source;

    protected Endpoint destination;

    /**
     * Protected so a subclass or same-package code can assign it; every forwarding method reads it
     * without a null check.
     */
    protected DefaultApplicationCall defaultApplicationCall;

    /**
     * Protected, so instances come from subclasses or this package; source and destination are
     * stored as given.
     */
    protected DefaultBasicCall(Endpoint source, Endpoint destination) {
        this.source = source;
        this.destination = destination;
    }

    @Override
    public Endpoint counterpart() {
        return null;
    }

    @Override
    public Endpoint destination() {
        return this.destination;
    }

    /**
     * Duration comes from the inner call, as do the start, establish and end times below.
     */
    @Override
    public int duration() {
        return defaultApplicationCall.duration();
    }

    @Override
    public Date endTime() {
        return defaultApplicationCall.endTime();
    }

    @Override
    public Date establishTime() {
        return defaultApplicationCall.establishTime();
    }

    @Override
    public void hangup() {
        defaultApplicationCall.hangup();
    }

    @Override
    public String id() {
        return defaultApplicationCall.id();
    }

    /**
     * ActionFailedException from the inner call is not caught here and reaches the caller as
     * thrown.
     */
    @Override
    public void mute(boolean value) throws ActionFailedException {
        defaultApplicationCall.mute(value);
    }

    @Override
    public boolean muted() {
        return defaultApplicationCall.muted();
    }

    @Override
    public BasicCallOptions options() {
        return null;
    }

    @Override
    public void sendDTMF(String value) throws ActionFailedException {
        defaultApplicationCall.sendDTMF(value);
    }

    @Override
    public Endpoint source() {
        return this.source;
    }

    @Override
    public void speakerphone(boolean value) {
        defaultApplicationCall.speakerphone(value);
    }

    @Override
    public boolean speakerphone() {
        return defaultApplicationCall.speakerphone();
    }

    @Override
    public Date startTime() {
        return defaultApplicationCall.startTime();
    }

    @Override
    public CallStatus status() {
        return defaultApplicationCall.status();
    }
}
