/*
 * Starts outgoing calls, rooms and conferences, and tracks the one activity in progress in its
 * active fields. Each public start method runs a shared validation chain: nothing already active,
 * a usable network, granted permissions, a present and unexpired token, and a destination that
 * matches a pattern where one applies. It then stores the new call object and either posts a start
 * event on the private event bus or connects the gateway first. The constructor registers this
 * instance on that bus, so its @Subscribe handlers receive connection, incoming-call, invite and
 * hangup events, and use them to start pending work, create incoming calls or clear the active
 * fields.
 */
package com.brarotro.webrtc.sdk.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import com.brarotro.webrtc.sdk.api.ApplicationProperties;
import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.application.ApplicationCall;
import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.application.CallConversationsApplicationRequest;
import com.brarotro.webrtc.sdk.api.call.BasicCall;
import com.brarotro.webrtc.sdk.api.call.BasicCallRequest;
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
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingBasicCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingApplicationCallEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingWebrtcCallEvent;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;
import com.brarotro.webrtc.sdk.impl.call.Action;
import com.brarotro.webrtc.sdk.impl.call.DefaultConference;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingApplicationCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingWebrtcCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultOutgoingApplicationCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultOutgoingCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultOutgoingPhoneCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultOutgoingViberCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultOutgoingWebrtcCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultRoomCall;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectingEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.BrarotroGateway;

import application.ApplicationCallEvent;

import events.CallEvent;
import events.HangupEvent;
import events.StartCallEvent;

import conferenceevents.ConferenceInviteAcceptedEvent;
import conferenceevents.ConferenceInviteDeclinedEvent;
import conferenceevents.ConferenceInviteExpiredEvent;
import conference.LeftConferenceErrorEvent;
import conference.StartConferenceEvent;

import caller.CallerInfo;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import logging.Logger;

import org.webrtc.SessionDescription;

import util.webrtc.JwtToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class DefaultBrarotroRTC {

    private static final Logger LOGGER = Logger.getLogger(DefaultBrarotroRTC.class.getName());

    /**
     * Identities are 3 to 64 characters drawn from letters, digits and - _ + = / . only;
     * "alice_01" matches, while "ab" fails on length and "a b c" fails on the space.
     */
    private static final Pattern IDENTITY_PATTERN = Pattern.compile("^[\\p{L}\\p{N}\\-_+=/.]{3,64}$");
    /**
     * Same character set as identities but up to 250 characters, used for conference ids and room
     * names.
     */
    private static final Pattern CONFERENCE_ID_PATTERN = Pattern.compile("^[\\p{L}\\p{N}\\-_+=/.]{3,250}$");
    /**
     * An optional leading plus followed by one or more digits; "+123456" matches, but "+12 34" and
     * a bare "+" do not.
     */
    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^[+]?[\\p{N}]+$");

    protected final EventBus eventBus;
    protected final Gateway brarotroGateway;
    /**
     * These listeners are only read here, by the incoming-call paths, which skip notification when
     * the matching listener is null.
     */
    protected IncomingCallEventListener incomingCallEventListener;
    protected IncomingApplicationCallEventListener incomingApplicationCallEventListener;
    protected IncomingBasicCallEventListener incomingBasicCallEventListener;
    /**
     * The active fields are the shared state: the outgoing start methods refuse to run while any
     * call field or the conference is set, and the connect and reconnect handlers pick their event
     * from whichever field is set.
     */
    protected Call activeCall;
    protected ApplicationCall activeApplicationCall;
    protected BasicCall activeBasicCall;
    protected Conference activeConference;
    protected RoomCall activeRoomCall;
    /**
     * Cleared when an invite is accepted, declined or expired; checkIfAnythingIsActive does not
     * look at it, so a pending invite does not block a new call.
     */
    protected ConferenceInvite activeConferenceInvite;
    /**
     * Passed to EventFactory whenever an incoming call object is built, so it should be set before
     * incoming events arrive.
     */
    private Context context;

    /**
     * The bus must exist before the gateway, which takes it, and registering last makes this
     * instance's handlers receive events from the gateway and the calls.
     */
    protected DefaultBrarotroRTC() {
        eventBus = EventBus.builder().build();
        brarotroGateway = new BrarotroGateway(eventBus);

        eventBus.register(this);
    }

    /**
     * Used by startConference, while startCall uses the timeout variant below.
     */
    protected void connect(final JwtToken jwt) {
        brarotroGateway.connect(jwt);
    }

    protected void connectWithTimeout(final JwtToken jwt) {
        brarotroGateway.connectWithTimeout(jwt);
    }

    /**
     * Indicates whether we have an active connection.
     *
     * @return true if connected.
     */
    public boolean isConnected() {
        return brarotroGateway.isConnected();
    }

    /**
     * Terminates the connection.
     */
    public void disconnect() {
        brarotroGateway.disconnect();
    }

    /**
     * Any of the four call fields is reported before the conference, so when both a call and a
     * conference are set the message is the call one.
     */
    private void checkIfAnythingIsActive() throws IllegalStatusException {
        if (activeCall != null || activeApplicationCall != null || activeBasicCall != null || activeRoomCall != null) {
            throw new IllegalStatusException("Call already in progress.");
        }

        if (activeConference != null) {
            throw new IllegalStatusException("Conference call already in progress.");
        }
    }

    /**
     * Passes a null pattern, so the three-argument form skips the destination check.
     */
    private void validate(CallRequest request, boolean videoCall) throws IllegalStatusException, MissingPermissionsException {
        validate(request, videoCall, null);
    }

    /**
     * Checks run in a fixed order and the first failure wins; with a call active and no network,
     * the caller sees "Call already in progress." and not the network error.
     */
    private void validate(CallRequest request, boolean videoCall, Pattern regex) throws IllegalStatusException, MissingPermissionsException {
        checkIfAnythingIsActive();
        validateNetworkStatus(request.getContext());
        validatePermissions(request.getContext(), videoCall);
        validateToken(request.getToken());
        if (regex != null) {
            validateDestination(request.getDestination(), regex);
        }
    }

    /**
     * Same chain without a destination check; callers that need one call validateDestination
     * afterwards.
     */
    private void validate(CallApplicationRequest request, boolean videoCall) throws IllegalStatusException, MissingPermissionsException {
        checkIfAnythingIsActive();
        validateNetworkStatus(request.getContext());
        validatePermissions(request.getContext(), videoCall);
        validateToken(request.getToken());
    }

    private void validate(RoomRequest request, boolean videoCall) throws IllegalStatusException, MissingPermissionsException {
        checkIfAnythingIsActive();
        validateNetworkStatus(request.getContext());
        validatePermissions(request.getContext(), videoCall);
        validateToken(request.getToken());
    }

    private void validate(BasicCallRequest request, boolean videoCall) throws IllegalStatusException, MissingPermissionsException {
        checkIfAnythingIsActive();
        validateNetworkStatus(request.getContext());
        validatePermissions(request.getContext(), videoCall);
        validateToken(request.getToken());
    }

    /**
     * Conferences pass videoCall as false, so only RECORD_AUDIO is required, and the conference id
     * must match the 3 to 250 character pattern.
     */
    private void validate(ConferenceRequest request) throws IllegalStatusException, MissingPermissionsException {
        checkIfAnythingIsActive();
        validateNetworkStatus(request.getContext());
        validatePermissions(request.getContext(), false);
        validateToken(request.getToken());
        validateDestination(request.getConferenceId(), CONFERENCE_ID_PATTERN);
    }

    /**
     * matches() must cover the whole string, and a null destination fails the same way as a
     * pattern mismatch.
     */
    private void validateDestination(String destination, Pattern idMatcher) throws IllegalStatusException {
        if (destination == null || !idMatcher.matcher(destination).matches()) {
            throw new IllegalStatusException("Invalid destination.");
        }
    }

    /**
     * On API 23 and above the active network must report a Wi-Fi, cellular or Ethernet transport,
     * so a network with only some other transport is rejected. Older releases only require the
     * active NetworkInfo to be connected or connecting.
     */
    private void validateNetworkStatus(Context context) throws IllegalStatusException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                throw new IllegalStatusException("No internet connection.");
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                throw new IllegalStatusException("No internet connection.");
            }
            if (!(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                throw new IllegalStatusException("No internet connection.");
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                throw new IllegalStatusException("No internet connection.");
            }
        }
    }

    /**
     * Audio is always checked first, so a caller missing both permissions on a video call is told
     * about RECORD_AUDIO; the exception carries the permission name, so the app can request it.
     */
    private void validatePermissions(Context context, boolean videoCall) throws MissingPermissionsException {
        int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionsException(Manifest.permission.RECORD_AUDIO);
        }
        if (videoCall) {
            permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                throw new MissingPermissionsException(Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Expiry is compared in seconds: at 5000123 ms the current time is 5000 s, so a token expiring
     * at 4999 is rejected and one expiring at 5000 still passes because the test is strictly
     * greater.
     */
    private void validateToken(String token) throws IllegalStatusException {
        if (token == null) {
            throw new IllegalStatusException("Token is not provided.");
        }

        JwtToken jwtToken = new JwtToken(token);
        if (jwtToken.getIdentity() == null) {
            throw new IllegalStatusException("Invalid token.");
        }
        if (System.currentTimeMillis() / 1000 > jwtToken.getExpiry()) {
            throw new IllegalStatusException("Expired token.");
        }
    }

    /**
     * The token is parsed again here; validate has already ensured it yields an identity.
     */
    private CallerInfo getSource(CallRequest request) {
        JwtToken jwtToken = new JwtToken(request.getToken());
        return new CallerInfo(jwtToken.getIdentity(), jwtToken.getName());
    }

    /**
     * Only the identity is taken for application calls and rooms, while plain calls also carry the
     * name.
     */
    private String getSource(CallApplicationRequest request) {
        JwtToken jwtToken = new JwtToken(request.getToken());
        return jwtToken.getIdentity();
    }

    private String getSource(RoomRequest request) {
        JwtToken jwtToken = new JwtToken(request.getToken());
        return jwtToken.getIdentity();
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public OutgoingCall call(CallRequest request, @Nullable CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        // Null options mean an audio-only call, so the camera permission is not checked and the
        // action is CALL.
        validate(request, options != null && options.isVideo(), IDENTITY_PATTERN);
        Action action = options != null && options.isVideo() ? Action.VIDEO_CALL : Action.CALL;
        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, request, getSource(request), options, action);
        startCall(request.getToken());
        return (OutgoingCall) activeCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public OutgoingCall callSIP(CallRequest request, @Nullable CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        validate(request, options != null && options.isVideo(), IDENTITY_PATTERN);
        // The action is always SIP_CALL, even when options ask for video; the video flag only
        // affects the camera permission check.
        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, request, getSource(request), options, Action.SIP_CALL);
        startCall(request.getToken());
        return (OutgoingCall) activeCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public OutgoingCall callPhoneNumber(CallRequest request, @Nullable CallPhoneNumberOptions options) throws IllegalStatusException, MissingPermissionsException {
        // Phone-number calls never check the camera, and the destination must be digits with an
        // optional leading plus.
        validate(request, false, PHONE_NUMBER_PATTERN);
        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, request, getSource(request), options, Action.PSTN_CALL);
        startCall(request.getToken());
        return (OutgoingCall) activeCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public WebrtcCall callWebrtc(CallWebrtcRequest request, WebrtcCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        // options is dereferenced directly, so it must be non-null here; the identity pattern is
        // applied after the common checks pass.
        validate(request, options.isVideo());
        validateDestination(request.getDestination(), IDENTITY_PATTERN);
        // Stored in activeBasicCall, which is the field the WebRTC incoming path compares call ids
        // against.
        activeBasicCall = new DefaultOutgoingWebrtcCall(brarotroGateway, eventBus, request, options);
        startCall(request.getToken());
        return (WebrtcCall) activeBasicCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public PhoneCall callPhone(CallPhoneRequest request, PhoneCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        validate(request, false);
        // Same phone-number pattern as callPhoneNumber, checked only after the common chain
        // succeeds.
        validateDestination(request.getDestination(), PHONE_NUMBER_PATTERN);
        activeBasicCall = new DefaultOutgoingPhoneCall(brarotroGateway, eventBus, request, options);
        startCall(request.getToken());
        return (PhoneCall) activeBasicCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public ViberCall callViber(CallViberRequest request, ViberCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        validate(request, false);
        // Shares the phone-number destination rule with callPhone and stores the result in the
        // same activeBasicCall slot.
        validateDestination(request.getDestination(), PHONE_NUMBER_PATTERN);
        activeBasicCall = new DefaultOutgoingViberCall(brarotroGateway, eventBus, request, options);
        startCall(request.getToken());
        return (ViberCall) activeBasicCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public OutgoingCall callDynamicDestination(CallDynamicDestinationRequest request, @Nullable CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        // No destination pattern is applied for dynamic-destination calls.
        validate(request, options != null && options.isVideo());
        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, request, getSource(request), options, Action.DYNAMIC_DESTINATION_CALL);
        startCall(request.getToken());
        return (OutgoingCall) activeCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public OutgoingCall callConversations(CallConversationsRequest request, @Nullable CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        // Conversations calls also skip the destination pattern, and the action is
        // CONVERSATIONS_CALL regardless of video.
        validate(request, options != null && options.isVideo());
        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, request, getSource(request), options, Action.CONVERSATIONS_CALL);
        startCall(request.getToken());
        return (OutgoingCall) activeCall;
    }

    @SuppressWarnings("WeakerAccess")
    public ApplicationCall callApplication(CallApplicationRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        // Lacks the @RequiresPermission annotation, yet validate still requires RECORD_AUDIO;
        // options must be non-null.
        validate(request, options.isVideo());
        activeApplicationCall = new DefaultOutgoingApplicationCall(brarotroGateway, eventBus, request, options, getSource(request));
        startCall(request.getToken());
        return activeApplicationCall;
    }

    @SuppressWarnings("WeakerAccess")
    public RoomCall joinRoom(@NonNull RoomRequest request, @NonNull RoomCallOptions options) throws IllegalStatusException, MissingPermissionsException {
        // Explicit checks make a null argument fail with a named message before any validation or
        // state change.
        Objects.requireNonNull(request, "Parameter 'request' cannot be null");
        Objects.requireNonNull(options, "Parameter 'options' cannot be null");
        validate(request, options.isVideo());
        // Room names share the conference-id rule of 3 to 250 characters.
        validateDestination(request.getRoomName(), CONFERENCE_ID_PATTERN);
        activeRoomCall = new DefaultRoomCall(brarotroGateway, eventBus, request, options, getSource(request));
        startCall(request.getToken());
        return activeRoomCall;
    }


    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public ApplicationCall callConversationsApplication(CallConversationsApplicationRequest request, CallOptions options) throws IllegalStatusException, MissingPermissionsException {
        // Conversations application calls go into the same activeApplicationCall slot as plain
        // application calls.
        validate(request, options.isVideo());
        activeApplicationCall = new DefaultOutgoingApplicationCall(brarotroGateway, eventBus, request, options, getSource(request));
        startCall(request.getToken());
        return activeApplicationCall;
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresPermission(value = Manifest.permission.RECORD_AUDIO)
    public Conference joinConference(ConferenceRequest request, ConferenceOptions options) throws IllegalStatusException, MissingPermissionsException {
        validate(request);
        // The active conference must be set before startConference, because onRTCConnectedEvent
        // reads it once the connection comes up.
        activeConference = new DefaultConference(brarotroGateway, eventBus, request, options, getSource(request, options));
        startConference(request.getToken());
        return activeConference;
    }

    /**
     * The third ConferenceUser argument is the negation of options.isAudio(), so audio false
     * passes true.
     */
    private ConferenceUser getSource(ConferenceRequest request, ConferenceOptions options) {
        JwtToken jwtToken = new JwtToken(request.getToken());
        return new ConferenceUser(jwtToken.getIdentity(), jwtToken.getName(), !options.isAudio());
    }

    @SuppressWarnings("WeakerAccess")
    public void handleIncomingCall(Map<String, String> data, IncomingCallEventListener callEventListener, Context ctx) {

    }

    @SuppressWarnings("WeakerAccess")
    public void handleIncomingApplicationCall(Map<String, String> data, IncomingApplicationCallEventListener applicationCallEventListener, Context ctx) {

    }

    @SuppressWarnings("WeakerAccess")
    public void handleIncomingBasicCall(Map<String, String> data, IncomingBasicCallEventListener basicCallEventListener, Context ctx) {

    }

    @SuppressWarnings("WeakerAccess")
    public ConferenceInvite handleConferenceInvite(Map<String, String> data, Context ctx, ConferenceInviteEventListener conferenceInviteEventListener) {
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public Call getActiveCall() {
        return activeCall;
    }

    @SuppressWarnings("WeakerAccess")
    public ApplicationCall getActiveApplicationCall() {
        return activeApplicationCall;
    }

    @SuppressWarnings("WeakerAccess")
    public BasicCall getActiveBasicCall() {
        return activeBasicCall;
    }

    @SuppressWarnings("WeakerAccess")
    public RoomCall getActiveRoomCall() {
        return activeRoomCall;
    }

    @SuppressWarnings("WeakerAccess")
    public Conference getActiveConference() {
        return activeConference;
    }

    @SuppressWarnings("WeakerAccess")
    public ConferenceInvite getActiveConferenceInvite() {
        return activeConferenceInvite;
    }

    /**
     * When already connected the call starts at once; otherwise the gateway connects with a
     * timeout, and onRTCConnectedEvent posts StartCallEvent later. That is why every caller sets
     * its active field before calling this.
     */
    private void startCall(String token) {
        if (isConnected()) {
            eventBus.post(new StartCallEvent());
        } else {
            connectWithTimeout(new JwtToken(token));
        }
    }

    /**
     * Mirrors startCall for conferences, but uses the plain connect and StartConferenceEvent.
     */
    private void startConference(String token) {
        if (isConnected()) {
            eventBus.post(new StartConferenceEvent());
        } else {
            connect(new JwtToken(token));
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The active field is set before the listener runs, so the listener can already read it
     * through getActiveApplicationCall.
     */
    private void emitIncomingApplicationCallEvent(ApplicationCallEvent applicationCallEvent) {
        IncomingApplicationCallEvent event = EventFactory.incomingApplicationCall(applicationCallEvent, brarotroGateway, context, eventBus);
        activeApplicationCall = event.getIncomingApplicationCall();
        if (incomingApplicationCallEventListener != null) {
            incomingApplicationCallEventListener.onIncomingApplicationCall(event);
        }
    }

    private void emitIncomingWebrtcCallEvent(ApplicationCallEvent applicationCallEvent) {
        IncomingWebrtcCallEvent event = EventFactory.incomingWebrtcCallEvent(applicationCallEvent, brarotroGateway, context, eventBus);
        activeBasicCall = event.getIncomingWebrtcCall();
        if (incomingBasicCallEventListener != null) {
            incomingBasicCallEventListener.onIncomingWebrtcCall(event);
        }
    }

    /**
     * A new or different call id creates a fresh incoming call that replaces the active one. A
     * repeat of the same id only updates the remote description: with active id "a1", an event for
     * "a1" updates, while "b2" replaces.
     */
    private void handleIncomingApplicationCall(ApplicationCallEvent applicationCallEvent) {
        if (activeApplicationCall == null || !activeApplicationCall.id().equals(applicationCallEvent.getCallId())) {
            emitIncomingApplicationCallEvent(applicationCallEvent);
        } else {
            setIncomingApplicationCallRemoteDescription(applicationCallEvent.getSessionDescription());
        }
    }

    /**
     * Applies the session description from a repeated event to the existing incoming application
     * call.
     */
    private void setIncomingApplicationCallRemoteDescription(SessionDescription sessionDescription) {
        LOGGER.warn("Application call is already initialized.");
        ((DefaultIncomingApplicationCall) activeApplicationCall).setRemoteDescription(sessionDescription);
    }

    private void handleIncomingBasicCall(ApplicationCallEvent applicationCallEvent) {
        // Only events whose custom "type" is "webrtc", in any case, are handled; a missing or
        // other type is dropped without notice.
        String type = (String) applicationCallEvent.getCustomData().get("type");

        if (type == null || !type.equalsIgnoreCase("webrtc")) {
            return;
        }

        // Same id test as for application calls, but against activeBasicCall.
        if (activeBasicCall == null || !activeBasicCall.id().equals(applicationCallEvent.getCallId())) {
            emitIncomingWebrtcCallEvent(applicationCallEvent);
        } else {
            setIncomingWebrtcCallRemoteDescription(applicationCallEvent.getSessionDescription());
        }
    }

    /**
     * Applies the session description from a repeated event to the existing incoming WebRTC call.
     */
    private void setIncomingWebrtcCallRemoteDescription(SessionDescription sessionDescription) {
        LOGGER.warn("Basic call is already initialized.");
        ((DefaultIncomingWebrtcCall) activeBasicCall).setRemoteDescription(sessionDescription);
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCConnectedEvent(RTCConnectedEvent rtcConnectedEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", rtcConnectedEvent));
        // After a connection is made, a pending call of any kind is started ahead of a conference.
        // With nothing active, no event is posted.
        if (activeCall != null || activeApplicationCall != null || activeBasicCall != null || activeRoomCall != null) {
            eventBus.post(new StartCallEvent());
        } else if (activeConference != null) {
            eventBus.post(new StartConferenceEvent());
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCReconnectingEvent(RTCReconnectingEvent rtcReconnectingEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", rtcReconnectingEvent));
        // A plain call ends with EC_CONNECTION_ERROR, other call kinds with NETWORK_ERROR, and a
        // conference with a leave event. Because this instance is subscribed, onRTCHangupEvent or
        // onRTCLeftConferenceEvent then clears the matching field.
        if (activeCall != null) {
            eventBus.post(new HangupEvent(ErrorCode.EC_CONNECTION_ERROR));
        } else if (activeApplicationCall != null || activeBasicCall != null || activeRoomCall != null) {
            eventBus.post(new HangupEvent(ErrorCode.NETWORK_ERROR));
        } else if (activeConference != null) {
            eventBus.post(new LeftConferenceErrorEvent(ErrorCode.EC_CONNECTION_ERROR));
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCErrorEvent(RTCErrorEvent rtcErrorEvent) {
        LOGGER.warn(String.format("[BRAROTRO RTC] Received %s", rtcErrorEvent));
        // Clears every call field but leaves the conference and any pending invite untouched.
        activeCall = null;
        activeApplicationCall = null;
        activeBasicCall = null;
        activeRoomCall = null;
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCIncomingCallEvent(CallEvent callEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", callEvent));
        // A matching id means a repeated offer for the current call, so only its remote
        // description is set. Otherwise a new incoming call replaces activeCall, with no check for
        // other active calls.
        if (activeCall != null && activeCall.id().equals(callEvent.getCallId())) {
            LOGGER.warn("Call is already initialized.");
            ((DefaultIncomingCall) activeCall).setRemoteDescription(callEvent.getSessionDescription());
        } else {
            IncomingCallEvent incomingCallEvent = EventFactory.incomingCall(callEvent, brarotroGateway, context, eventBus);
            activeCall = incomingCallEvent.getIncomingCall();
            if (incomingCallEventListener != null) {
                incomingCallEventListener.onIncomingCall(incomingCallEvent);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCIncomingApplicationCallEvent(ApplicationCallEvent applicationCallEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", applicationCallEvent));
        // The configured WebRTC application id, compared case-insensitively, routes the event to
        // the basic-call path; any other application id goes to the application-call path.
        if (ApplicationProperties.WEBRTC_APPLICATION_ID.getValue().equalsIgnoreCase(applicationCallEvent.getApplicationId())) {
            handleIncomingBasicCall(applicationCallEvent);
        } else {
            handleIncomingApplicationCall(applicationCallEvent);
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCConferenceInviteAcceptedEvent(ConferenceInviteAcceptedEvent conferenceInviteAcceptedEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", conferenceInviteAcceptedEvent));
        // The accepted invite's conference becomes active before startConference, so a connect
        // completing later still starts it.
        activeConference = conferenceInviteAcceptedEvent.getConference();
        activeConferenceInvite = null;
        startConference(conferenceInviteAcceptedEvent.getToken());
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCConferenceInviteDeclinedEvent(ConferenceInviteDeclinedEvent conferenceInviteDeclinedEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", conferenceInviteDeclinedEvent));
        // Only the invite is cleared; no conference becomes active.
        activeConferenceInvite = null;
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCConferenceInviteExpiredEvent(ConferenceInviteExpiredEvent conferenceInviteExpiredEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", conferenceInviteExpiredEvent));
        activeConferenceInvite = null;
    }


    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCHangupEvent(HangupEvent hangupEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", hangupEvent));
        // Clears all four call fields whatever kind of call ended, while the conference is left to
        // onRTCLeftConferenceEvent.
        activeCall = null;
        activeApplicationCall = null;
        activeBasicCall = null;
        activeRoomCall = null;
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onRTCLeftConferenceEvent(LeftConferenceErrorEvent leftConferenceErrorEvent) {
        LOGGER.debug(String.format("[BRAROTRO RTC] Received %s", leftConferenceErrorEvent));
        // Clears only the conference, leaving the call fields and any pending invite as they were.
        activeConference = null;
    }

}
