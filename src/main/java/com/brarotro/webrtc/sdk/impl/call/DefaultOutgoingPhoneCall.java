/*
 * Sets up an outgoing call to a phone number by wrapping an outgoing application call. The
 * constructor derives the source endpoint from the request token and the destination from the
 * request's destination string, and hands both, with the phone listener, to the superclass. It
 * then builds the application call, whose event listener forwards call events to that phone
 * listener. The options passed down carry the audio flag and a custom-data map holding the
 * destination, the caller number taken from the phone options, and a phone-number flow type.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.application.PhoneEndpoint;
import com.brarotro.webrtc.sdk.api.application.WebrtcEndpoint;
import com.brarotro.webrtc.sdk.api.call.CallPhoneRequest;
import com.brarotro.webrtc.sdk.api.call.OutgoingPhoneCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.PhoneCallOptions;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import util.webrtc.JwtToken;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DefaultOutgoingPhoneCall extends DefaultPhoneCall implements OutgoingPhoneCall {

    public DefaultOutgoingPhoneCall(Gateway gateway,
                                    EventBus eventSink,
                                    CallPhoneRequest callPhoneRequest,
                                    PhoneCallOptions callOptions) {
        // The endpoint helpers are static because Java allows no instance-method calls in the
        // arguments to super.
        super(callPhoneRequest.getPhoneCallEventListener(), callOptions, getSource(callPhoneRequest), getDestination(callPhoneRequest));

        // The listener placed in the request is the adapter from getApplicationCallEventListener,
        // which relays events to the current phoneCallEventListener.
        CallApplicationRequest applicationRequest = new CallApplicationRequest(
                callPhoneRequest.getToken(),
                callPhoneRequest.getContext(),
                callPhoneRequest.getDestination(),
                getApplicationCallEventListener()
        );
        CallOptions options = getCallOptions(callPhoneRequest, callOptions);
        this.defaultApplicationCall = new DefaultOutgoingApplicationCall(gateway, eventSink, applicationRequest, options, source.identifier());
    }

    private CallOptions getCallOptions(CallPhoneRequest callPhoneRequest, PhoneCallOptions callOptions) {
        return CallOptions.builder()
                .audio(callOptions.isAudio())
                .customData(getCustomData(callPhoneRequest, callOptions))
                .build();
    }

    /**
     * Example: destination "100" and from "200" give {to=100, from=200, type=PHONE_NUMBER}; a null
     * from is stored as a null value, which HashMap accepts.
     */
    private Map<String, String> getCustomData(CallPhoneRequest callPhoneRequest, PhoneCallOptions callPhoneCallOptions) {
        Map<String, String> data = new HashMap<>();
        data.put("to", callPhoneRequest.getDestination());
        data.put("from", callPhoneCallOptions.getFrom());
        data.put("type", FlowType.PHONE_NUMBER.name());
        return data;
    }

    private static PhoneEndpoint getDestination(CallPhoneRequest callPhoneRequest) {
        return new PhoneEndpoint(callPhoneRequest.getDestination());
    }

    /**
     * The token is parsed only to read the identity and name that form the source endpoint.
     */
    private static WebrtcEndpoint getSource(CallPhoneRequest callPhoneRequest) {
        JwtToken token = new JwtToken(callPhoneRequest.getToken());
        return new WebrtcEndpoint(token.getIdentity(), token.getName());
    }

    /**
     * For an outgoing call the counterpart is the party dialed.
     */
    @Override
    public Endpoint counterpart() {
        return destination();
    }
}
