/*
 * Builds the public event objects handed to listeners from internal signaling and media data. Call
 * and media events wrap raw WebRTC video tracks through a shared null-tolerant helper. Error and
 * hangup events copy the error code into a new instance. Incoming-call events construct the
 * matching default incoming call from the signaling event's fields, the gateway, the Android
 * context and the event bus, reading the token from the gateway each time. All members are static
 * and the class cannot be instantiated.
 */
package com.brarotro.webrtc.sdk.impl.event;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LocalVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingApplicationCallEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingWebrtcCallEvent;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingApplicationCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingWebrtcCall;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import events.HangupEvent;
import events.CallEvent;

import caller.CallerInfo;

import util.webrtc.JwtToken;

import org.webrtc.VideoTrack;

import org.greenrobot.eventbus.EventBus;

public final class EventFactory {
	/**
	 * The private constructor blocks instantiation, since every method is static.
	 */
	private EventFactory() {
	}

	public static CallEarlyMediaEvent callEarlyMedia() {
		return new CallEarlyMediaEvent();
	}

	/**
	 * Each track is wrapped independently, so a call with video in only one direction yields an
	 * event whose other track is null.
	 */
	public static CallEstablishedEvent callEstablished(
		VideoTrack localVideoTrack,
		VideoTrack remoteVideoTrack
	) {
		return new CallEstablishedEvent(
			wrap(localVideoTrack),
			wrap(remoteVideoTrack)
		);
	}

	public static CallRingingEvent callRinging() {
		return new CallRingingEvent();
	}

	public static CallUpdatedEvent callUpdated(
		VideoTrack localVideoTrack,
		VideoTrack remoteVideoTrack
	) {
		return new CallUpdatedEvent(
			wrap(localVideoTrack),
			wrap(remoteVideoTrack)
		);
	}

	/**
	 * Copies id, name and description into a fresh ErrorCode, so the returned event does not share
	 * the source's ErrorCode instance. A null error code throws NullPointerException.
	 */
	public static CallErrorEvent error(RTCErrorEvent errorEvent) {
		final ErrorCode error = errorEvent.getErrorCode();
		return new CallErrorEvent(new ErrorCode(error.getId(), error.getName(), error.getDescription()));
	}

	/**
	 * Parses the gateway's current token on every call, so a token replaced on the gateway is
	 * picked up by the next incoming call.
	 */
	private static CallerInfo getCallee(final Gateway signaling) {
		final JwtToken jwtToken = new JwtToken(signaling.getToken());
		return new CallerInfo(jwtToken.getIdentity(), jwtToken.getName());
	}

	/**
	 * Parses the token again, the same way as getCallee, but keeps only the identity.
	 */
	private static String getCurrentUserIdentity(final Gateway signaling) {
		final JwtToken jwtToken = new JwtToken(signaling.getToken());
		return jwtToken.getIdentity();
	}

	/**
	 * Uses the same field-by-field ErrorCode copy as the error factory above.
	 */
	public static CallHangupEvent hangup(HangupEvent hangupEvent) {
		final ErrorCode error = hangupEvent.getErrorCode();
		return new CallHangupEvent(new ErrorCode(error.getId(), error.getName(), error.getDescription()));
	}

	/**
	 * Builds the call from the event's session description, call id, caller and application id. It
	 * passes both the identity taken from the token and the raw token, and the token is read from
	 * the gateway twice.
	 */
	public static IncomingApplicationCallEvent incomingApplicationCall(
		application.ApplicationCallEvent applicationCallEvent,
		Gateway signaling,
		Context context,
		EventBus eventSink
	) {
		DefaultIncomingApplicationCall incomingApplicationCall = new DefaultIncomingApplicationCall(
			signaling,
			eventSink,
			context,
			applicationCallEvent.getSessionDescription(),
			applicationCallEvent.getCallId(),
			applicationCallEvent.getFrom(),
			applicationCallEvent.getFromDisplayName(),
			getCurrentUserIdentity(signaling),
			applicationCallEvent.getApplicationId(),
			signaling.getToken()
		);
		// The custom data is passed to the event here rather than to the call constructor.
		return new IncomingApplicationCallEvent(incomingApplicationCall, applicationCallEvent.getCustomData());
	}

	/**
	 * Unlike the application variant, this call receives no application id and no current-user
	 * identity.
	 */
	public static IncomingWebrtcCallEvent incomingWebrtcCallEvent(
		application.ApplicationCallEvent applicationCallEvent,
		Gateway signaling,
		Context context,
		EventBus eventSink
	) {
		DefaultIncomingWebrtcCall incomingWebrtcCall = new DefaultIncomingWebrtcCall(
			signaling,
			eventSink,
			context,
			applicationCallEvent.getSessionDescription(),
			applicationCallEvent.getCallId(),
			applicationCallEvent.getFrom(),
			applicationCallEvent.getFromDisplayName(),
			signaling.getToken()
		);
		return new IncomingWebrtcCallEvent(incomingWebrtcCall, applicationCallEvent.getCustomData());
	}

	/**
	 * The callee comes from the token, while the caller comes from the event. The custom data goes
	 * into both the call and the returned event.
	 */
	public static IncomingCallEvent incomingCall(CallEvent callEvent, Gateway signaling, Context context, EventBus eventSink) {
		DefaultIncomingCall incomingCall = new DefaultIncomingCall(
			callEvent.getCallId(),
			callEvent.getCorrelationId(),
			callEvent.getCaller(),
			getCallee(signaling),
			context,
			callEvent.isVideo(),
			callEvent.getRecordingOptions(),
			callEvent.getCustomData(),
			callEvent.getSessionDescription(),
			signaling,
			eventSink,
			signaling.getToken()
		);
		return new IncomingCallEvent(incomingCall, callEvent.getCustomData());
	}

	public static LocalVideoAddedEvent localVideoAdded(VideoTrack videoTrack) {
		return new LocalVideoAddedEvent(wrap(videoTrack));
	}

	/**
	 * Returns null for null input and otherwise a new wrapper on each call, so wrapping the same
	 * track twice gives two distinct objects.
	 */
	public static RTCVideoTrack wrap(VideoTrack source) {
		return source != null ? new RTCVideoTrack(source) : null;
	}
}
