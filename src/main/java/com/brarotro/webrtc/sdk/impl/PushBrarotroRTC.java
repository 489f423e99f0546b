/*
 * Turns push-notification payloads (string maps) into pending incoming calls and conference
 * invites, on top of DefaultBrarotroRTC. Each handler refuses to act while another call or
 * conference is tracked, then requires a "token" entry. It builds the call object from payload
 * fields and the token's identity, stores it in the inherited active field and hands it to the
 * caller's listener. The call handlers then record the context and listener and open a connection
 * with the push token unless one is already up. Hangup, error and left-conference events go to the
 * base class first and then end that connection.
 */
package com.brarotro.webrtc.sdk.impl;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingBasicCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingApplicationCallEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingWebrtcCallEvent;
import com.brarotro.webrtc.sdk.impl.call.DefaultConferenceInvite;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingApplicationCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingWebrtcCall;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;

import conference.LeftConferenceErrorEvent;

import events.HangupEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import caller.CallerInfo;

import util.webrtc.JsonUtils;
import util.webrtc.JwtToken;
import util.webrtc.RecordingOptionsMapper;

import org.greenrobot.eventbus.Subscribe;

public class PushBrarotroRTC extends DefaultBrarotroRTC {

    private static final Logger LOGGER = Logger.getLogger(PushBrarotroRTC.class.getName());

    /**
     * The invitee comes from the access token, not the payload: identity and name are read from
     * the JwtToken built from it.
     */
    private ConferenceUser getConferenceDestination(String token) {
        JwtToken jwtToken = new JwtToken(token);
        String identity = jwtToken.getIdentity();
        String displayName = jwtToken.getName();

        return new ConferenceUser(identity, displayName);
    }

    /**
     * The inviter is taken from the payload's "source" and "displayName" entries; a missing key
     * leaves that field null.
     */
    private ConferenceUser getConferenceSource(Map<String, String> payload) {
        String identity = payload.get("source");
        String displayName = payload.get("displayName");

        return new ConferenceUser(identity, displayName);
    }

    /**
     * Same token-based lookup as getConferenceDestination, but producing a CallerInfo for the call
     * handlers.
     */
    private CallerInfo getDestination(String token) {
        JwtToken jwtToken = new JwtToken(token);
        String identity = jwtToken.getIdentity();
        String displayName = jwtToken.getName();

        return new CallerInfo(identity, displayName);
    }

    /**
     * Without a "recordingOptions" entry the builder's defaults are used; otherwise the JSON
     * string is mapped by RecordingOptionsMapper.
     */
    private RecordingOptions getRecordingOptions(Map<String, String> payload) {
        String recordingOptionsJson = payload.get("recordingOptions");
        return recordingOptionsJson == null ?
                RecordingOptions.builder().build() :
                RecordingOptionsMapper.toRecordingOptions(recordingOptionsJson);
    }

    private CallerInfo getSource(Map<String, String> payload) {
        String identity = payload.get("source");
        String displayName = payload.get("displayName");

        return new CallerInfo(identity, displayName);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
     * malformed "hasVideo" means no remote video.
     */
    private boolean hasRemoteVideo(Map<String, String> payload) {
        return Boolean.parseBoolean(payload.get("hasVideo"));
    }

    /**
     * Only the three call fields are checked; activeConference is not part of this test.
     */
    private boolean isAnyCallActive() {
        return activeCall != null || activeBasicCall != null || activeApplicationCall != null;
    }

    // Keeps the access token out of the logs
    private Map<String, String> withoutToken(Map<String, String> payload) {
        if (payload == null) {
            return null;
        }
        // Copies the map so removing "token" leaves the caller's payload intact; a null payload
        // passes through as null.
        Map<String, String> loggablePayload = new HashMap<>(payload);
        loggablePayload.remove("token");
        return loggablePayload;
    }

    /**
     * Returns null while an ordinary call, an application call or a conference is active. Unlike
     * the call handlers it does not connect; it only records the invite and the context and
     * returns the invite.
     */
    @Override
    public ConferenceInvite handleConferenceInvite(Map<String, String> payload, Context context, ConferenceInviteEventListener conferenceInviteEventListener) {
        if (activeCall != null) {
            LOGGER.warn(String.format("[PUSH BRAROTRO RTC] Received invite while in call, nothing will be done. Payload: %s.", withoutToken(payload)));
            return null;
        }
        if (activeApplicationCall != null) {
            LOGGER.warn(String.format("[PUSH BRAROTRO RTC] Received invite while in application call, nothing will be done. Payload: %s.", withoutToken(payload)));
            return null;
        }
        if (activeConference != null) {
            LOGGER.warn(String.format("[PUSH BRAROTRO RTC] Received invite while in conference, nothing will be done. Payload: %s.", withoutToken(payload)));
            return null;
        }

        // The token is both the source of the invitee's identity and the conference access token,
        // so without it nothing is built and null is returned.
        String conferenceAccessToken = payload.get("token");
        if (conferenceAccessToken == null) {
            LOGGER.error(String.format("[PUSH BRAROTRO RTC] Received invalid push, no token present, nothing will be done. Payload: %s.", payload));
            return null;
        }

        ConferenceUser currentUser = getConferenceDestination(conferenceAccessToken);
        String callId = payload.get("callId");
        String conferenceId = payload.get("conferenceId");
        RecordingOptions recordingOptions = getRecordingOptions(payload);
        ConferenceUser caller = getConferenceSource(payload);

        DefaultConferenceInvite conferenceInvite = new DefaultConferenceInvite(
                brarotroGateway,
                eventBus,
                context,
                conferenceId,
                conferenceAccessToken,
                callId,
                currentUser,
                caller,
                conferenceInviteEventListener,
                recordingOptions);
        activeConferenceInvite = conferenceInvite;
        setContext(context);

        return conferenceInvite;
    }

    /**
     * Order matters: the call is stored as activeApplicationCall before the listener runs, so
     * isAnyCallActive already rejects further pushes during the callback, and the connection is
     * opened only after the listener has been told.
     */
    @Override
    public void handleIncomingApplicationCall(Map<String, String> payload, IncomingApplicationCallEventListener incomingApplicationCallEventListener, Context context) {
        if (isAnyCallActive()) {
            LOGGER.warn(String.format("[PUSH BRAROTRO RTC] Received push while in call, nothing will be done. Payload: %s.", withoutToken(payload)));
            return;
        }

        String accessToken = payload.get("token");
        if (accessToken == null) {
            LOGGER.error(String.format("[PUSH BRAROTRO RTC] Received invalid push, no token present, nothing will be done. Payload: %s.", payload));
            return;
        }

        CallerInfo source = getSource(payload);
        CallerInfo destination = getDestination(accessToken);
        // Application calls are identified by the "correlationId" entry; no "callId" is read here.
        String callId = payload.get("correlationId");
        String customData = payload.get("customData");
        String applicationId = payload.get("applicationId");

        // The "customData" JSON string becomes the event's map; the call object itself does not
        // receive it.
        Map<String, String> customDataMap = JsonUtils.parseStringMap(customData);

        DefaultIncomingApplicationCall incomingApplicationCall = new DefaultIncomingApplicationCall(
                brarotroGateway,
                eventBus,
                context,
                callId,
                source.getIdentity(),
                source.getDisplayName(),
                destination.getIdentity(),
                applicationId,
                accessToken);
        activeApplicationCall = incomingApplicationCall;

        IncomingApplicationCallEvent incomingApplicationCallEvent = new IncomingApplicationCallEvent(incomingApplicationCall, customDataMap);
        incomingApplicationCallEventListener.onIncomingApplicationCall(incomingApplicationCallEvent);

        setContext(context);
        this.incomingApplicationCallEventListener = incomingApplicationCallEventListener;
        // An existing connection is reused; otherwise a connection is opened with the push token.
        if (isConnected()) {
            return;
        }
        connect(new JwtToken(accessToken));
    }

    /**
     * Same sequence as handleIncomingApplicationCall, but for a basic WebRTC call: stored in
     * activeBasicCall, with no destination taken from the token.
     */
    @Override
    public void handleIncomingBasicCall(Map<String, String> payload, final IncomingBasicCallEventListener incomingBasicCallEventListener, Context context) {
        if (isAnyCallActive()) {
            LOGGER.warn(String.format("[PUSH BRAROTRO RTC] Received push while in call, nothing will be done. Payload: %s.", withoutToken(payload)));
            return;
        }

        final String accessToken = payload.get("token");
        if (accessToken == null) {
            LOGGER.error(String.format("[PUSH BRAROTRO RTC] Received invalid push, no token present, nothing will be done. Payload: %s.", payload));
            return;
        }

        final CallerInfo source = getSource(payload);
        String callId = payload.get("correlationId");
        String customData = payload.get("customData");
        Map<String, String> customDataMap = JsonUtils.parseStringMap(customData);

        DefaultIncomingWebrtcCall incomingCall = new DefaultIncomingWebrtcCall(brarotroGateway, eventBus, context, callId, source.getIdentity(), source.getDisplayName(), accessToken);
        // The listener sees only the nested "client" entry of customData, itself parsed as a JSON
        // string map; without that key it gets an empty map.
        Map<String, String> customClientData = customDataMap.containsKey("client") ? JsonUtils.parseStringMap(customDataMap.get("client")) : Collections.emptyMap();

        activeBasicCall = incomingCall;
        IncomingWebrtcCallEvent incomingCallEvent = new IncomingWebrtcCallEvent(incomingCall, customClientData);
        incomingBasicCallEventListener.onIncomingWebrtcCall(incomingCallEvent);

        setContext(context);
        this.incomingBasicCallEventListener = incomingBasicCallEventListener;
        if (isConnected()) {
            return;
        }
        connect(new JwtToken(accessToken));
    }

    /**
     * The fullest variant: it reads both "callId" and "correlationId", the video flag and the
     * recording options, and passes the whole customData map to both the call and the event.
     */
    @Override
    public void handleIncomingCall(Map<String, String> payload, final IncomingCallEventListener incomingCallEventListener, Context context) {
        if (isAnyCallActive()) {
            LOGGER.warn(String.format("[PUSH BRAROTRO RTC] Received push while in call, nothing will be done. Payload: %s.", withoutToken(payload)));
            return;
        }

        final String token = payload.get("token");
        if (token == null) {
            LOGGER.error(String.format("[PUSH BRAROTRO RTC] Received invalid push, no token present, nothing will be done. Payload: %s.", payload));
            return;
        }

        final CallerInfo source = getSource(payload);
        CallerInfo destination = getDestination(token);
        String callId = payload.get("callId");
        String correlationId = payload.get("correlationId");
        boolean hasRemoteVideo = hasRemoteVideo(payload);
        RecordingOptions recordingOptions = getRecordingOptions(payload);
        String customData = payload.get("customData");
        Map<String, String> customDataMap = JsonUtils.parseStringMap(customData);

        DefaultIncomingCall incomingCall = new DefaultIncomingCall(
                callId,
                correlationId,
                source,
                destination,
                context,
                hasRemoteVideo,
                recordingOptions,
                customDataMap,
                brarotroGateway,
                eventBus,
                token);

        activeCall = incomingCall;

        IncomingCallEvent incomingCallEvent = new IncomingCallEvent(incomingCall, customDataMap);
        incomingCallEventListener.onIncomingCall(incomingCallEvent);

        setContext(context);
        this.incomingCallEventListener = incomingCallEventListener;
        if (isConnected()) {
            return;
        }
        connect(new JwtToken(token));
    }

    /**
     * Each of these three subscribers lets the base class handle the event first and then
     * disconnects, so a connection opened for a push is closed when its call or conference ends.
     */
    @Subscribe
    @Override
    public void onRTCErrorEvent(RTCErrorEvent errorEvent) {
        super.onRTCErrorEvent(errorEvent);
        disconnect();
    }

    @Subscribe
    @Override
    public void onRTCHangupEvent(HangupEvent hangupEvent) {
        super.onRTCHangupEvent(hangupEvent);
        disconnect();
    }

    @Subscribe
    @Override
    public void onRTCLeftConferenceEvent(LeftConferenceErrorEvent rtcLeftConferenceEvent) {
        super.onRTCLeftConferenceEvent(rtcLeftConferenceEvent);
        disconnect();
    }
}
