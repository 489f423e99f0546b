/*
 * Base type for phone-style calls. It keeps the caller's phone listener and phone options and
 * passes the two endpoints up to DefaultBasicCall. Subclasses register the adapter from
 * getApplicationCallEventListener with their application call. The adapter relays five call events
 * (early media, error, established, hangup and ringing) to phoneCallEventListener. Because it
 * reads that field on every event instead of capturing a listener, a later setEventListener call
 * redirects all following events to the new listener.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.call.PhoneCall;
import com.brarotro.webrtc.sdk.api.call.options.PhoneCallOptions;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.PhoneCallEventListener;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.impl.DefaultBasicCall;
import com.brarotro.webrtc.sdk.impl.event.DefaultApplicationCallEventListener;

public class DefaultPhoneCall extends DefaultBasicCall implements PhoneCall {

    /**
     * Not final: it is replaced through setEventListener and read by the adapter on each event.
     */
    protected PhoneCallEventListener phoneCallEventListener;

    protected PhoneCallOptions callOptions;

    public DefaultPhoneCall(PhoneCallEventListener phoneCallEventListener,
                            PhoneCallOptions callOptions,
                            Endpoint source,
                            Endpoint destination) {
        super(source, destination);
        this.phoneCallEventListener = phoneCallEventListener;
        this.callOptions = callOptions;
    }

    protected ApplicationCallEventListener getApplicationCallEventListener() {

        // Only the five events overridden here are relayed; any other callback keeps the behaviour
        // of DefaultApplicationCallEventListener. If the listener field is null when an event is
        // dispatched, these calls throw NullPointerException.
        return new DefaultApplicationCallEventListener() {
            @Override
            public void onEarlyMedia(final CallEarlyMediaEvent callEarlyMediaEvent) {
                phoneCallEventListener.onEarlyMedia(callEarlyMediaEvent);
            }

            @Override
            public void onError(final ErrorEvent errorEvent) {
                phoneCallEventListener.onError(errorEvent);
            }

            @Override
            public void onEstablished(final CallEstablishedEvent callEstablishedEvent) {
                phoneCallEventListener.onEstablished(callEstablishedEvent);
            }

            @Override
            public void onHangup(final CallHangupEvent callHangupEvent) {
                phoneCallEventListener.onHangup(callHangupEvent);
            }

            @Override
            public void onRinging(final CallRingingEvent callRingingEvent) {
                phoneCallEventListener.onRinging(callRingingEvent);
            }
        };
    }

    @Override
    public PhoneCallEventListener getEventListener() {
        return phoneCallEventListener;
    }

    @Override
    public void setEventListener(final PhoneCallEventListener phoneCallEventListener) {
        this.phoneCallEventListener = phoneCallEventListener;
    }

    /**
     * Returns the phone options as given to the constructor, not the CallOptions that subclasses
     * build from them.
     */
    @Override
    public PhoneCallOptions options() {
        return callOptions;
    }
}
