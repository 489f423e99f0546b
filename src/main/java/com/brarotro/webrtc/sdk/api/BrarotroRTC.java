package com.brarotro.webrtc.sdk.api;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.annotations.Beta;
import com.brarotro.webrtc.sdk.api.application.ApplicationCall;
import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.application.CallConversationsApplicationRequest;
import com.brarotro.webrtc.sdk.api.call.BasicCall;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallConversationsRequest;
import com.brarotro.webrtc.sdk.api.call.CallDynamicDestinationRequest;
import com.brarotro.webrtc.sdk.api.call.CallPhoneRequest;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallViberRequest;
import com.brarotro.webrtc.sdk.api.call.CallWebrtcRequest;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.call.PhoneCall;
import com.brarotro.webrtc.sdk.api.call.RoomCall;
import com.brarotro.webrtc.sdk.api.call.RoomRequest;
import com.brarotro.webrtc.sdk.api.call.ViberCall;
import com.brarotro.webrtc.sdk.api.call.WebrtcCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.CallPhoneNumberOptions;
import com.brarotro.webrtc.sdk.api.call.options.PhoneCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RoomCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.ViberCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.WebrtcCallOptions;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.EventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingBasicCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.EnablePushNotificationResult;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.DefaultBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.fcm.PushRegistrationService;

import java.util.Map;

/**
 * This is the static entry point of the SDK. It holds no call state itself and forwards each
 * request to one implementation object, which can be switched once from push mode to an active
 * connection.
 */
public class BrarotroRTC {

    /**
     * This starts as the push-driven implementation. It is reassigned only by
     * registerForActiveConnection, and only away from PushBrarotroRTC, so the switch happens at
     * most once. Every static method below delegates to whatever instance holds at the moment of
     * the call.
     */
    private static DefaultBrarotroRTC instance = new PushBrarotroRTC();

    /**
     * Throwing here also blocks creation through reflection, so the class is usable only through
     * its static methods.
     */
    private BrarotroRTC() {
        throw new IllegalStateException("Cannot instantiate BrarotroRTC class");
    }

    /**
     * Client SDK-initiated OUT_APP call (url application).
     *
     * @param request call application request
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallRequest
     * @see OutgoingCall
     */
    public static OutgoingCall call(CallRequest request) throws IllegalStatusException, MissingPermissionsException {
        // The one-argument overloads fill in options built with defaults. This one,
        // callConversations, callDynamicDestination, callPhoneNumber, callSIP and joinConference
        // call instance directly. callApplication, callConversationsApplication, callPhone,
        // callViber, callWebrtc and joinRoom instead go through their own two-argument overload,
        // so only those six one-argument forms pick up a change made to the two-argument method.
        return instance.call(request, CallOptions.builder().build());
    }

    /**
     * Client SDK-initiated OUT_APP call (url application).
     *
     * @param request call application request
     * @param options call options
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallRequest
     * @see CallOptions
     * @see OutgoingCall
     */
    public static OutgoingCall call(CallRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.call(request, options);
    }

    /**
     * Client SDK-initiated OUT_APP call (url or conversation application).
     *
     * @param request Call application request.
     * @return ApplicationCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallApplicationRequest
     * @see ApplicationCall
     */
    public static ApplicationCall callApplication(CallApplicationRequest request) throws IllegalStatusException, MissingPermissionsException {
        return callApplication(request, CallOptions.builder().build());
    }

    /**
     * Client SDK-initiated OUT_APP call (url or conversation application).
     *
     * @param request call application request
     * @param options call options
     * @return ApplicationCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallApplicationRequest
     * @see CallOptions
     * @see ApplicationCall
     */
    public static ApplicationCall callApplication(CallApplicationRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callApplication(request, options);
    }

    /**
     * Client SDK-initiated OUT_APP call to conversations.
     *
     * @param request call conversations request
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallConversationsRequest
     * @see OutgoingCall
     */
    public static OutgoingCall callConversations(CallConversationsRequest request) throws IllegalStatusException, MissingPermissionsException {
        return instance.callConversations(request, CallOptions.builder().build());
    }

    /**
     * Client SDK-initiated OUT_APP call to conversations.
     *
     * @param request call conversations request
     * @param options call options
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallConversationsRequest
     * @see CallOptions
     * @see OutgoingCall
     */
    public static OutgoingCall callConversations(CallConversationsRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callConversations(request, options);
    }

    /**
     * Client SDK-initiated OUT_APP call to conversations (url or conversation application).
     *
     * @param request call application request
     * @return ApplicationCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallConversationsApplicationRequest
     * @see ApplicationCall
     */
    public static ApplicationCall callConversationsApplication(CallConversationsApplicationRequest request) throws IllegalStatusException, MissingPermissionsException {
        return callConversationsApplication(request, CallOptions.builder().build());
    }

    /**
     * Client SDK-initiated OUT_APP call to conversations (url or conversation application).
     *
     * @param request call application request
     * @param options call options
     * @return ApplicationCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallConversationsApplicationRequest
     * @see CallOptions
     * @see ApplicationCall
     */
    public static ApplicationCall callConversationsApplication(CallConversationsApplicationRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callConversationsApplication(request, options);
    }

    /**
     * Client SDK-initiated OUT_WEBRTC call on dynamically provided destination.
     *
     * @param request call request
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallDynamicDestinationRequest
     * @see OutgoingCall
     */
    public static OutgoingCall callDynamicDestination(CallDynamicDestinationRequest request) throws IllegalStatusException, MissingPermissionsException {
        return instance.callDynamicDestination(request, CallOptions.builder().build());
    }

    /**
     * Client SDK-initiated OUT_WEBRTC call on dynamically provided destination.
     *
     * @param request call request
     * @param options call options
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallDynamicDestinationRequest
     * @see CallOptions
     * @see OutgoingCall
     */
    public static OutgoingCall callDynamicDestination(CallDynamicDestinationRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callDynamicDestination(request, options);
    }

    /**
     * Client SDK-initiated WebRTC to PSTN call.
     *
     * @param request call request
     * @return PhoneCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallPhoneRequest
     * @see PhoneCall
     */
    public static PhoneCall callPhone(CallPhoneRequest request) throws IllegalStatusException, MissingPermissionsException {
        return callPhone(request, PhoneCallOptions.builder().build());
    }

    /**
     * Client SDK-initiated WebRTC to PSTN call.
     *
     * @param request call request
     * @param options call options
     * @return PhoneCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallPhoneRequest
     * @see PhoneCallOptions
     * @see PhoneCall
     */
    public static PhoneCall callPhone(CallPhoneRequest request, PhoneCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callPhone(request, options);
    }

    /**
     * Client SDK-initiated callPhoneNumber call (dynamically created application with PSTN endpoint).
     *
     * @param request call phone number request
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallRequest
     * @see OutgoingCall
     */
    public static OutgoingCall callPhoneNumber(CallRequest request) throws IllegalStatusException, MissingPermissionsException {
        // This overload builds CallPhoneNumberOptions, not CallOptions, even though the request is
        // the same CallRequest type used by call and callSIP.
        return instance.callPhoneNumber(request, CallPhoneNumberOptions.builder().build());
    }

    /**
     * Client SDK-initiated callPhoneNumber call (dynamically created application with PSTN endpoint).
     *
     * @param request call phone number request
     * @param options call options
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallRequest
     * @see CallPhoneNumberOptions
     * @see OutgoingCall
     */
    public static OutgoingCall callPhoneNumber(CallRequest request, CallPhoneNumberOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callPhoneNumber(request, options);
    }

    /**
     * Client SDK-initiated callSip call (dynamically created application with sip endpoint).
     *
     * @param request call request
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallRequest
     * @see OutgoingCall
     */
    public static OutgoingCall callSIP(CallRequest request) throws IllegalStatusException, MissingPermissionsException {
        return instance.callSIP(request, CallOptions.builder().build());
    }

    /**
     * Client SDK-initiated callSip call (dynamically created application with sip endpoint).
     *
     * @param request call request
     * @param options call options
     * @return OutgoingCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallRequest
     * @see CallOptions
     * @see OutgoingCall
     */
    public static OutgoingCall callSIP(CallRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callSIP(request, options);
    }

    /**
     * Create new ViberCall
     *
     * @param request Viber call request
     * @return ViberCall instance
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallViberRequest
     * @see ViberCall
     */
    public static ViberCall callViber(CallViberRequest request) throws IllegalStatusException, MissingPermissionsException {
        return callViber(request, ViberCallOptions.builder().build());
    }

    /**
     * Create new ViberCall
     *
     * @param request Viber call request
     * @param options options to customize interaction with sdk
     * @return ViberCall instance
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallViberRequest
     * @see ViberCallOptions
     * @see ViberCall
     */
    public static ViberCall callViber(CallViberRequest request, ViberCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callViber(request, options);
    }

    /**
     * Create new WebrtcCall
     *
     * @param request Webrtc call request
     * @return WebrtcCall instance
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallWebrtcRequest
     * @see WebrtcCall
     */
    public static WebrtcCall callWebrtc(CallWebrtcRequest request) throws IllegalStatusException, MissingPermissionsException {
        return callWebrtc(request, WebrtcCallOptions.builder().build());
    }

    /**
     * Create new WebrtcCall
     *
     * @param request Webrtc call request
     * @param options options to customize interaction with sdk
     * @return WebrtcCall instance
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see CallWebrtcRequest
     * @see WebrtcCallOptions
     * @see WebrtcCall
     */
    public static WebrtcCall callWebrtc(CallWebrtcRequest request, WebrtcCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.callWebrtc(request, options);
    }

    /**
     * Perform unregistration from push
     *
     * @param token           is a string representing registration ID
     * @param applicationContext is a context
     */
    public static void disablePushNotification(String token, Context applicationContext) {
        // Unregistration goes straight to PushRegistrationService and does not touch instance. It
        // behaves the same before and after registerForActiveConnection.
        PushRegistrationService.unregisterFromPush(token, applicationContext);
    }

    /**
     * Method for enabling push notification.
     *
     * @param token           is a registration ID
     * @param applicationContext is a application Context
     */
    public static void enablePushNotification(String token, Context applicationContext) {
        // This passes a null listener; the three-argument form is the only one that accepts a
        // listener for the registration result.
        enablePushNotification(token, applicationContext, null);
    }

    /**
     * Method for enabling push notification.
     *
     * @param token           is a registration ID
     * @param applicationContext is a application Context
     * @param listener        listener for result and error
     */
    public static void enablePushNotification(String token, Context applicationContext, EventListener<EnablePushNotificationResult> listener) {
        // The context is stored on the current instance before push registration starts. An
        // instance created later by registerForActiveConnection takes its context from its own
        // constructor, not from this call.
        instance.setContext(applicationContext);
        PushRegistrationService.registerForPush(token, applicationContext, listener);
    }

    /**
     * Fetch current ActiveCall object
     *
     * @return the active call object
     */
    public static ApplicationCall getActiveApplicationCall() {
        return instance.getActiveApplicationCall();
    }

    /**
     * Fetch current ActiveCall object
     *
     * @return the active call object
     */
    public static BasicCall getActiveBasicCall() {
        return instance.getActiveBasicCall();
    }

    /**
     * Fetch current ActiveCall object
     *
     * @return the active call object
     */
    public static Call getActiveCall() {
        return instance.getActiveCall();
    }

    /**
     * Returns current ActiveConference object
     *
     * @return the active conference object
     */
    public static Conference getActiveConference() {
        return instance.getActiveConference();
    }

    /**
     * Returns current ActiveConferenceInvite object
     *
     * @return the active conference invite object
     */
    public static ConferenceInvite getActiveConferenceInvite() {
        return instance.getActiveConferenceInvite();
    }

    /**
     * Returns current active room call object
     *
     * @return the active call object
     */
    public static RoomCall getActiveRoomCall() {
        return instance.getActiveRoomCall();
    }

    /**
     * Handles a conference invite push.
     *
     * @param pushData                   is a push data supplied in ("data" : BODY) of the notification
     * @param applicationContext         is a application Context
     * @param conferenceInviteEventListener is listener for new incoming conference invites
     * @return new incoming conference invite
     */
    public static ConferenceInvite handleConferenceInvite(Map<String, String> pushData, Context applicationContext, ConferenceInviteEventListener conferenceInviteEventListener) {
        return instance.handleConferenceInvite(pushData, applicationContext, conferenceInviteEventListener);
    }

    /**
     * Handles an incoming application call push.
     *
     * @param pushData                        is a push data supplied in ("data" : BODY) of the notification
     * @param applicationContext              is a application Context
     * @param incomingApplicationCallEventListener is listener for new incoming calls
     */
    public static void handleIncomingApplicationCall(Map<String, String> pushData, Context applicationContext, IncomingApplicationCallEventListener incomingApplicationCallEventListener) {
        // The arguments reach the implementation in a different order, with the listener before
        // the context. handleConferenceInvite keeps the public order instead.
        instance.handleIncomingApplicationCall(pushData, incomingApplicationCallEventListener, applicationContext);
    }

    /**
     * Handles an incoming basic call push.
     *
     * @param pushData                    is a push data supplied in ("data" : BODY) of the notification
     * @param applicationContext          is a application Context
     * @param incomingBasicCallEventListener is listener for new incoming calls
     */
    public static void handleIncomingBasicCall(Map<String, String> pushData, Context applicationContext, IncomingBasicCallEventListener incomingBasicCallEventListener) {
        instance.handleIncomingBasicCall(pushData, incomingBasicCallEventListener, applicationContext);
    }

    /**
     * Handles an incoming call push.
     *
     * @param pushData                is a push data supplied in ("data" : BODY) of the notification
     * @param applicationContext      is a application Context
     * @param incomingCallEventListener is listener for new incoming calls
     */
    public static void handleIncomingCall(Map<String, String> pushData, Context applicationContext, IncomingCallEventListener incomingCallEventListener) {
        instance.handleIncomingCall(pushData, incomingCallEventListener, applicationContext);
    }

    private static boolean isApplicationIdWebrtc(Map<String, String> pushData) {
        String applicationId = pushData.get("applicationId");

        // equalsIgnoreCase returns false for a null argument, so a push without applicationId is
        // never treated as the WebRTC application. The caller must pass a non-null map; the public
        // checks test for null before reaching here.
        return ApplicationProperties.WEBRTC_APPLICATION_ID.getValue().equalsIgnoreCase(applicationId);
    }

    /**
     * Check push intent is conference invite
     *
     * @param pushData is a push data supplied in ("data" : BODY) of the notification
     * @return true on push data is conference invite
     */
    public static boolean isConferenceInvite(Map<String, String> pushData) {
        // A null map is answered as "not this kind of push" rather than raising an error. The
        // three call checks below do the same.
        if (pushData == null) {
            return false;
        }
        String brarotroRtcConference = pushData.get("BrarotroRTCConference");
        // Boolean.parseBoolean is true only for "true" in any letter case; a missing key or any
        // other text gives false. This check reads a different key than the call checks, so one
        // payload can pass both this and a call check.
        return Boolean.parseBoolean(brarotroRtcConference);
    }

    /**
     * Check push intent is application call
     *
     * @param pushData is a push data supplied in ("data" : BODY) of the notification
     * @return true if push data is application call
     */
    public static boolean isIncomingApplicationCall(Map<String, String> pushData) {
        if (pushData == null) {
            return false;
        }

        String brarotroRtcCall = pushData.get("BrarotroRTCCall");

        // The literal goes first in the comparisons below, so a missing callType yields false or
        // true as written instead of throwing.
        String callType = pushData.get("callType");

        // An application call needs BrarotroRTCCall parsed as true, callType exactly
        // "INBOUND_APPLICATION" and an applicationId that does not match the WebRTC application
        // id. Because && short-circuits, the id lookup runs only when the first two conditions
        // hold.
        return Boolean.parseBoolean(brarotroRtcCall) && "INBOUND_APPLICATION".equals(callType) && !isApplicationIdWebrtc(pushData);

    }

    /**
     * Check push intent is basic call
     *
     * @param pushData is a push data supplied in ("data" : BODY) of the notification
     * @return true if push data is basic call
     */
    public static boolean isIncomingBasicCall(Map<String, String> pushData) {
        if (pushData == null) {
            return false;
        }
        String brarotroRtcCall = pushData.get("BrarotroRTCCall");

        String callType = pushData.get("callType");

        // This is the same test as isIncomingApplicationCall except the applicationId must match,
        // so for one payload at most one of the two returns true. For example, BrarotroRTCCall
        // "TRUE", callType "INBOUND_APPLICATION" and a matching applicationId give a basic call
        // only. The same payload without applicationId gives an application call.
        return Boolean.parseBoolean(brarotroRtcCall) && "INBOUND_APPLICATION".equals(callType) && isApplicationIdWebrtc(pushData);
    }

    /**
     * Check push intent is call
     *
     * @param pushData is a push data supplied in ("data" : BODY) of the notification
     * @return true if push data is call
     */
    public static boolean isIncomingCall(Map<String, String> pushData) {
        if (pushData == null) {
            return false;
        }

        String brarotroRtcCall = pushData.get("BrarotroRTCCall");

        String callType = pushData.get("callType");

        // Any payload with BrarotroRTCCall true and a callType other than "INBOUND_APPLICATION",
        // including a missing callType, counts as an incoming call. Together with the two checks
        // above, each payload with BrarotroRTCCall true falls into exactly one of the three kinds.
        return Boolean.parseBoolean(brarotroRtcCall) && !"INBOUND_APPLICATION".equals(callType);
    }

    /**
     * Process joining the conference or create new one.
     *
     * @param request Conference create or join request
     * @return Conference instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see ConferenceRequest
     * @see Conference
     */
    @Beta
    public static Conference joinConference(ConferenceRequest request) throws IllegalStatusException, MissingPermissionsException {
        return instance.joinConference(request, ConferenceOptions.builder().build());
    }

    /**
     * Process joining the conference or create new one.
     *
     * @param request Conference create or join request
     * @param options Conference join options
     * @return Conference instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see ConferenceRequest
     * @see ConferenceOptions
     * @see Conference
     */
    @Beta
    public static Conference joinConference(ConferenceRequest request, ConferenceOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.joinConference(request, options);
    }

    /**
     * Process Room call request
     *
     * @param request room call join request
     * @return RoomCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see RoomRequest
     * @see RoomCall
     */
    public static RoomCall joinRoom(RoomRequest request) throws IllegalStatusException, MissingPermissionsException {
        return joinRoom(request, RoomCallOptions.builder().build());
    }

    /**
     * Process Room call request
     *
     * @param request room call join request
     * @param options room call join options
     * @return RoomCall instance which is for the specified request
     * @throws IllegalStatusException      is thrown in inconsistent state (for instance: No active connection)
     * @throws MissingPermissionsException is thrown when permission is missing
     * @see RoomRequest
     * @see RoomCall
     */
    public static RoomCall joinRoom(RoomRequest request, RoomCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        return instance.joinRoom(request, options);
    }

    /**
     * Creates active connection, if not already created.
     *
     * @param token                      access token that identifies the user
     * @param applicationContext         application context
     * @param incomingApplicationCallEventListener  incomingApplicationCallEventListener is event listener for incoming application call
     */
    public static void registerForActiveConnection(String token, Context applicationContext, IncomingApplicationCallEventListener incomingApplicationCallEventListener) {
        // Only the first registration takes effect. Once instance is an
        // ActiveConnectionBrarotroRTC, later calls are ignored, even with a different
        // token, context or listener. Calls and conferences tracked by the replaced push
        // instance are no longer reached through the static getters, because every getter reads
        // the current instance.
        if (instance instanceof PushBrarotroRTC) {
            // The new implementation is built from the caller's arguments. The old push instance
            // is simply dropped from the field; nothing here shuts it down.
            instance = new ActiveConnectionBrarotroRTC(token, applicationContext, incomingApplicationCallEventListener);
        }
    }

    /**
     * Creates active connection, if not already created.
     *
     * @param token                      access token that identifies the user
     * @param applicationContext         application context
     * @param incomingBasicCallEventListener  incomingBasicCallEventListener is event listener for incoming basic call
     */
    public static void registerForActiveConnection(String token, Context applicationContext, IncomingBasicCallEventListener incomingBasicCallEventListener) {
        if (instance instanceof PushBrarotroRTC) {
            instance = new ActiveConnectionBrarotroRTC(token, applicationContext, incomingBasicCallEventListener);
        }
    }

    /**
     * Creates active connection, if not already created.
     *
     * @param token                      access token that identifies the user
     * @param applicationContext         application context
     * @param incomingCallEventListener  incomingCallEventListener is event listener for incoming call
     */
    public static void registerForActiveConnection(String token, Context applicationContext, IncomingCallEventListener incomingCallEventListener) {
        // The three overloads differ only in the listener interface. A bare null listener argument
        // is ambiguous and does not compile without a cast that picks one.
        if (instance instanceof PushBrarotroRTC) {
            instance = new ActiveConnectionBrarotroRTC(token, applicationContext, incomingCallEventListener);
        }
    }
}
