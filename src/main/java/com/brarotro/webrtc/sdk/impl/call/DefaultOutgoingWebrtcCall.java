/*
 * Sets up an outgoing call to another WebRTC user by wrapping an outgoing application call. Both
 * endpoints are WebRTC endpoints: the source comes from the identity and name in the request
 * token, and the destination from the bare destination string. Unlike the phone and Viber
 * variants, the options passed down also carry the video flag and the video options. The custom
 * data uses the WEBRTC flow type.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.application.WebrtcEndpoint;
import com.brarotro.webrtc.sdk.api.call.CallWebrtcRequest;
import com.brarotro.webrtc.sdk.api.call.OutgoingWebrtcCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.WebrtcCallOptions;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import util.webrtc.JsonUtils;
import util.webrtc.JwtToken;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DefaultOutgoingWebrtcCall extends DefaultWebrtcCall implements OutgoingWebrtcCall {

    public DefaultOutgoingWebrtcCall(Gateway gateway,
                                     EventBus eventSink,
                                     CallWebrtcRequest callWebrtcRequest,
                                     WebrtcCallOptions callOptions) {
        // The endpoint helpers are static since instance methods cannot be called in the arguments
        // to super.
        super(callWebrtcRequest.getWebrtcCallEventListener(), callOptions, getSource(callWebrtcRequest), getDestination(callWebrtcRequest));

        CallApplicationRequest applicationRequest = new CallApplicationRequest(
                callWebrtcRequest.getToken(),
                callWebrtcRequest.getContext(),
                callWebrtcRequest.getDestination(),
                getApplicationCallEventListener()
        );
        CallOptions options = getCallOptions(callWebrtcRequest, callOptions);
        this.defaultApplicationCall = new DefaultOutgoingApplicationCall(gateway, eventSink, applicationRequest, options, source.identifier());
    }

    private CallOptions getCallOptions(CallWebrtcRequest callWebrtcRequest, WebrtcCallOptions callOptions) {
        return CallOptions.builder()
                .audio(callOptions.isAudio())
                .video(callOptions.isVideo())
                .videoOptions(callOptions.getVideoOptions())
                .customData(getCustomData(callWebrtcRequest, callOptions))
                .build();
    }

    /**
     * The caller's own custom data is not merged key by key. It is serialized with JsonUtils into
     * a single "client" entry, and left out when empty. Example: destination "user1" with custom
     * data {k=v} gives to=user1, type=WEBRTC and a client entry holding the JSON form of {k=v};
     * with no custom data only to and type remain.
     */
    private Map<String, String> getCustomData(CallWebrtcRequest callWebrtcRequest, WebrtcCallOptions callOptions) {
        Map<String, String> data = new HashMap<>();
        data.put("to", callWebrtcRequest.getDestination());
        data.put("type", FlowType.WEBRTC.name());
        if(!callOptions.getCustomData().isEmpty()) {
            data.put("client", JsonUtils.toJson(callOptions.getCustomData()));
        }
        return data;
    }

    /**
     * The destination endpoint carries only the identifier string, with no name.
     */
    private static WebrtcEndpoint getDestination(CallWebrtcRequest callWebrtcRequest) {
        return new WebrtcEndpoint(callWebrtcRequest.getDestination());
    }

    private static WebrtcEndpoint getSource(CallWebrtcRequest callWebrtcRequest) {
        JwtToken token = new JwtToken(callWebrtcRequest.getToken());
        return new WebrtcEndpoint(token.getIdentity(), token.getName());
    }

    /**
     * For an outgoing call the counterpart is the user being called.
     */
    @Override
    public Endpoint counterpart() {
        return destination();
    }

}
