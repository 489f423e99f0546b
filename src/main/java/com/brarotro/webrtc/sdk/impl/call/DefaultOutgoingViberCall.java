/*
 * Sets up an outgoing Viber call by wrapping an outgoing application call, and follows the same
 * construction path as the outgoing phone call. The source endpoint comes from the identity and
 * name in the request token, and the destination becomes a Viber endpoint. The options passed down
 * carry the audio flag and a custom-data map. In that map the flow type stays PHONE_NUMBER, and an
 * extra "viber" entry set to "true" marks the Viber route.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.application.ViberEndpoint;
import com.brarotro.webrtc.sdk.api.application.WebrtcEndpoint;
import com.brarotro.webrtc.sdk.api.call.CallViberRequest;
import com.brarotro.webrtc.sdk.api.call.OutgoingViberCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.ViberCallOptions;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import util.webrtc.JwtToken;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DefaultOutgoingViberCall extends DefaultViberCall implements OutgoingViberCall {

    public DefaultOutgoingViberCall(Gateway gateway,
                                    EventBus eventSink,
                                    CallViberRequest callViberRequest,
                                    ViberCallOptions callOptions) {
        // Static helpers supply the endpoints because instance methods cannot be used in the
        // arguments to super.
        super(callViberRequest.getViberCallEventListener(), callOptions, getSource(callViberRequest), getDestination(callViberRequest));

        CallApplicationRequest applicationRequest = new CallApplicationRequest(
                callViberRequest.getToken(),
                callViberRequest.getContext(),
                callViberRequest.getDestination(),
                getApplicationCallEventListener()
        );
        CallOptions options = getCallOptions(callViberRequest, callOptions);
        this.defaultApplicationCall = new DefaultOutgoingApplicationCall(gateway, eventSink, applicationRequest, options, source.identifier());
    }

    private CallOptions getCallOptions(CallViberRequest callViberRequest, ViberCallOptions callOptions) {
        return CallOptions.builder()
                .audio(callOptions.isAudio())
                .customData(getCustomData(callViberRequest))
                .build();
    }

    /**
     * Unlike the phone variant, "from" is read from the request rather than from the options.
     * Example: destination "100" and from "200" give {to=100, from=200, viber=true,
     * type=PHONE_NUMBER}.
     */
    private Map<String, String> getCustomData(CallViberRequest callViberRequest) {
        Map<String, String> data = new HashMap<>();
        data.put("to", callViberRequest.getDestination());
        data.put("from", callViberRequest.getFrom());
        data.put("viber", Boolean.TRUE.toString());
        data.put("type", FlowType.PHONE_NUMBER.name());

        return data;
    }

    private static ViberEndpoint getDestination(CallViberRequest callViberRequest) {
        return new ViberEndpoint(callViberRequest.getDestination());
    }

    /**
     * The token is parsed only to obtain the identity and name for the source endpoint.
     */
    private static WebrtcEndpoint getSource(CallViberRequest callViberRequest) {
        JwtToken token = new JwtToken(callViberRequest.getToken());
        return new WebrtcEndpoint(token.getIdentity(), token.getName());
    }

    /**
     * For an outgoing call the counterpart is the Viber destination that was called.
     */
    @Override
    public Endpoint counterpart() {
        return destination();
    }

}
