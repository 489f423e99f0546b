/*
 * Presents an incoming WebRTC endpoint call by wrapping a DefaultIncomingApplicationCall. accept,
 * decline and setRemoteDescription are forwarded to that wrapped call. The source endpoint is
 * built from the caller identity and name. The destination endpoint comes from the identity and
 * name decoded from the destination token. Both constructors give the wrapped call the WebRTC
 * application id and register the event listener supplied by the base class.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.ApplicationProperties;
import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.application.WebrtcEndpoint;
import com.brarotro.webrtc.sdk.api.call.IncomingWebrtcCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.DeclineOptions;
import com.brarotro.webrtc.sdk.api.call.options.WebrtcCallOptions;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import util.webrtc.JwtToken;

import org.webrtc.SessionDescription;

import org.greenrobot.eventbus.EventBus;

public class DefaultIncomingWebrtcCall extends DefaultWebrtcCall implements IncomingWebrtcCall {

    /**
     * Parses the token on every call; each constructor parses it twice, once for super and once
     * for the destination identifier.
     */
    private static WebrtcEndpoint getDestination(String webrtcToken) {
        JwtToken webrtcTokenInfo = new JwtToken(webrtcToken);
        return new WebrtcEndpoint(webrtcTokenInfo.getIdentity(), webrtcTokenInfo.getName());
    }

    private static WebrtcEndpoint getSource(String identity, String sourceName) {
        return new WebrtcEndpoint(identity, sourceName);
    }

    /**
     * Copies audio, video, video options and custom data into a general CallOptions; recording
     * options are not set and are left to the builder.
     */
    private CallOptions getCallOptions(WebrtcCallOptions callOptions) {
        return CallOptions.builder()
                .audio(callOptions.isAudio())
                .video(callOptions.isVideo())
                .videoOptions(callOptions.getVideoOptions())
                .customData(callOptions.getCustomData())
                .build();
    }

    public DefaultIncomingWebrtcCall(Gateway gatewayAdapter, EventBus eventBus, Context context, String callId, String source, String sourceName, String destinationToken) {
        super(getSource(source, sourceName), getDestination(destinationToken));
        // The wrapped call receives the caller's identifier and display identifier, the
        // destination identity from the token, the WebRTC application id and the raw token.
        defaultApplicationCall = new DefaultIncomingApplicationCall(gatewayAdapter, eventBus, context, callId, this.source.identifier(), this.source.displayIdentifier(), getDestination(destinationToken).identifier(), ApplicationProperties.WEBRTC_APPLICATION_ID.getValue(), destinationToken);
        // Events raised by the wrapped call reach this wrapper through the listener obtained from
        // the base class.
        defaultApplicationCall.setEventListener(super.getApplicationCallEventListener());
    }

    public DefaultIncomingWebrtcCall(Gateway gatewayAdapter, EventBus eventBus, Context context, SessionDescription remoteDescription, String callId, String source, String sourceName, String destinationToken) {
        super(getSource(source, sourceName), getDestination(destinationToken));
        // Same wiring as the other constructor, but the remote offer is handed over at once.
        defaultApplicationCall = new DefaultIncomingApplicationCall(gatewayAdapter, eventBus, context, remoteDescription, callId, this.source.identifier(), this.source.displayIdentifier(), getDestination(destinationToken).identifier(), ApplicationProperties.WEBRTC_APPLICATION_ID.getValue(), destinationToken);
        defaultApplicationCall.setEventListener(super.getApplicationCallEventListener());
    }

    /**
     * The cast holds because both constructors store a DefaultIncomingApplicationCall in
     * defaultApplicationCall.
     */
    @Override
    public void accept() {
        ((DefaultIncomingApplicationCall) defaultApplicationCall).accept();
    }

    @Override
    public void accept(WebrtcCallOptions callOptions) {
        ((DefaultIncomingApplicationCall) defaultApplicationCall).accept(getCallOptions(callOptions));
    }

    @Override
    public Endpoint counterpart() {
        // For an incoming call the counterpart is the caller.
        return source();
    }

    @Override
    public void decline() {
        ((DefaultIncomingApplicationCall) defaultApplicationCall).decline();
    }

    @Override
    public void decline(DeclineOptions declineOptions) {
        ((DefaultIncomingApplicationCall) defaultApplicationCall).decline(declineOptions);
    }

    /**
     * Forwards an offer that arrived after construction, which may also trigger an accept or
     * decline given earlier.
     */
    public void setRemoteDescription(SessionDescription remoteDescription) {
        ((DefaultIncomingApplicationCall) defaultApplicationCall).setRemoteDescription(remoteDescription);
    }

}
