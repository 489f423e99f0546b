/*
 * Wraps the basic call as a ViberCall. It keeps the options and a caller-supplied listener, and
 * builds an application-level listener that relays early media, errors, establishment, hangup and
 * ringing straight to that listener. The relay reads the listener field each time an event fires,
 * so setEventListener redirects later events, including those from a relay built earlier.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.call.ViberCall;
import com.brarotro.webrtc.sdk.api.call.options.ViberCallOptions;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.ViberCallEventListener;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.impl.DefaultBasicCall;
import com.brarotro.webrtc.sdk.impl.event.DefaultApplicationCallEventListener;

public class DefaultViberCall extends DefaultBasicCall implements ViberCall {

    protected ViberCallEventListener viberCallEventListener;
    protected ViberCallOptions callOptions;

    public DefaultViberCall(ViberCallEventListener callEventListener, ViberCallOptions options, Endpoint from, Endpoint to) {
        super(from, to);

        this.viberCallEventListener = callEventListener;
        this.callOptions = options;
    }

    /**
     * Builds a new anonymous relay on each call. Only the five overridden callbacks forward, and
     * any other application event gets DefaultApplicationCallEventListener's own handling. There
     * is no null check, so viberCallEventListener must be set before events arrive.
     */
    protected ApplicationCallEventListener getApplicationCallEventListener() {
        return new DefaultApplicationCallEventListener() {
            @Override
            public void onEarlyMedia(CallEarlyMediaEvent event) {
                viberCallEventListener.onEarlyMedia(event);
            }

            @Override
            public void onError(ErrorEvent event) {
                viberCallEventListener.onError(event);
            }

            @Override
            public void onEstablished(CallEstablishedEvent event) {
                viberCallEventListener.onEstablished(event);
            }

            @Override
            public void onHangup(CallHangupEvent event) {
                viberCallEventListener.onHangup(event);
            }

            @Override
            public void onRinging(CallRingingEvent event) {
                viberCallEventListener.onRinging(event);
            }
        };
    }

    @Override
    public ViberCallEventListener getEventListener() {
        return viberCallEventListener;
    }

    @Override
    public ViberCallOptions options() {
        return callOptions;
    }

    /**
     * Takes effect for relays already created, since they read this field when each event fires
     * instead of capturing the listener.
     */
    @Override
    public void setEventListener(ViberCallEventListener eventListener) {
        this.viberCallEventListener = eventListener;
    }
}
