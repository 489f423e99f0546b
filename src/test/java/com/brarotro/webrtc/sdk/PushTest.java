/*
 * Covers push registration and calls started from push payloads against one shared GatewayStandIn.
 * Registration tests call enablePushNotification and then inspect gateway.registrations(), a map
 * from device token to identity. Call tests hand a payload built by push to one of the
 * handleIncoming methods and wait until the push has connected the identity. The gateway then
 * relays carol's offer over that connection, and the test waits for the answering message. reset
 * runs both before and after every test, installing and disconnecting a new facade so no
 * connection carries over.
 */
package com.brarotro.webrtc.sdk;

import static ng.wynk.Start.awaitConnected;
import static ng.wynk.Start.token;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.Status;
import com.brarotro.webrtc.sdk.api.call.options.DeclineOptions;
import com.brarotro.webrtc.sdk.api.event.IncomingApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingBasicCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.fcm.PushMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import gateway.GatewayStandIn;
import ng.wynk.Start;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration against the stand-in's REST API, and calls started from push payloads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** The far party's offer, as the gateway relays it after the push. */
    private static final String OFFER = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
            + "c=IN IP4 0.0.0.0\r\na=setup:actpass\r\na=mid:0\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\n";
    private static GatewayStandIn gateway;
    private final Application context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GatewayStandIn.start();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.stop();
    }

    @Before
    @After
    public void reset() throws Exception {
        // setFacade returns the installed facade, which is disconnected at once so only a push can
        // open a connection.
        Start.setFacade(new PushBrarotroRTC()).disconnect();
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 s. Each round idles the main looper so callbacks posted
     * there run. A failure message lists every message the gateway received.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(gateway.received().toString(), condition.getAsBoolean());
    }

    /** Once the push has connected the identity, the gateway relays carol's offer as this event. */
    private static void offerOnceConnected(String identity, String event) throws InterruptedException {
        // The offer is sent only once the identity is connected, since it must reach the
        // connection the push opened.
        awaitConnected(gateway, identity);
        // The "SDP" placeholder is replaced with OFFER, each CRLF rewritten as the escape \r\n so
        // that the SDP stays a valid JSON string.
        gateway.send(identity, event.replace("SDP", OFFER.replace("\r\n", "\\r\\n")));
    }

    private static Map<String, String> push(String identity, String... pairs) {
        // Copied into a HashMap because Map.of is immutable. The extra pairs come as key then
        // value; an odd count would read past the array's end.
        Map<String, String> payload = new HashMap<>(Map.of("token", token(identity), "source", "carol"));
        for (int i = 0; i < pairs.length; i += 2) {
            payload.put(pairs[i], pairs[i + 1]);
        }
        return payload;
    }

    /** Enables push for the identity and waits until the device token is registered and stored. */
    private void enable(String identity) throws Exception {
        List<Status> results = new CopyOnWriteArrayList<>();
        // The listener only records each result's status; await then waits for SUCCESS.
        BrarotroRTC.enablePushNotification(token(identity), context, result -> results.add(result.getStatus()));
        await(() -> results.contains(Status.SUCCESS));
        // Registration values are identities, so this checks that some device token now maps to
        // enid's identity.
        assertTrue(gateway.registrations().containsValue(identity));
        Thread.sleep(200); // the device token is stored just after the listener has run
    }

    @Test
    public void enableThenDisableStoresThenRemovesTheRegistration() throws Exception {
        enable("enid");
        BrarotroRTC.disablePushNotification(token("enid"), context);
        await(() -> !gateway.registrations().containsValue("enid"));
    }

    @Test
    public void aRefreshedDeviceTokenReplacesTheRegisteredOne() throws Exception {
        enable("nora");
        // The device token registered by enable, read back from FirebaseMessaging before the
        // refresh.
        String old = FirebaseMessaging.getInstance().getToken().getResult();
        // Calling onNewToken on a service set up by Robolectric is how a token refresh is
        // simulated.
        Robolectric.setupService(PushMessagingService.class).onNewToken("refreshed-device-token");
        await(() -> "nora".equals(gateway.registrations().get("refreshed-device-token")));
        // The old token's entry must be gone, so the refresh replaced the registration rather than
        // adding a second one.
        assertFalse(gateway.registrations().containsKey(old));
        Thread.sleep(200); // the refreshed token is stored just after the update's response
        BrarotroRTC.disablePushNotification(token("nora"), context);
        await(() -> !gateway.registrations().containsKey("refreshed-device-token"));
    }

    @Test
    public void handleIncomingCallAnswersThePushedCallAndItsDtmfGoesAsSignalling() throws Exception {
        // A payload marked BrarotroRTCCall with callId push-call-1; the listener accepts as soon
        // as the call is offered.
        BrarotroRTC.handleIncomingCall(push("pete", "BrarotroRTCCall", "true", "callId", "push-call-1"), context,
                (IncomingCallEventListener) e -> e.getIncomingCall().accept());
        offerOnceConnected("pete", "{\"event\":\"call\",\"callId\":\"push-call-1\",\"caller\":{\"identity\":\"carol\"},"
                + "\"description\":{\"sdp\":\"SDP\"},\"recording\":{}}");
        // Start.received holds when some gateway message contains every given fragment.
        await(() -> Start.received(gateway, "\"call_response\"", "\"accept\"", "push-call-1"));

        // The offer takes no telephone-event, so the tones go to the gateway instead of the media.
        BrarotroRTC.getActiveCall().sendDTMF("5#");
        // The whole string "5#" travels as one dtmf_info digit value for the pushed call.
        await(() -> Start.received(gateway, "\"dtmf_info\"", "\"digit\":\"5#\"", "push-call-1"));
    }

    @Test
    public void handleIncomingApplicationCallAnswersThePushedCall() throws Exception {
        // callType INBOUND_APPLICATION with a non-webrtc applicationId makes this an application
        // call; correlationId ties the push to the offer that follows.
        BrarotroRTC.handleIncomingApplicationCall(push("pam", "callType", "INBOUND_APPLICATION", "applicationId", "app-1",
                "correlationId", "push-app-1"), context, (IncomingApplicationCallEventListener) e -> e.getIncomingApplicationCall().accept());
        offerOnceConnected("pam", "{\"event\":\"application_call\",\"correlationId\":\"push-app-1\","
                + "\"applicationId\":\"app-1\",\"caller\":{\"identity\":\"carol\"},\"description\":{\"sdp\":\"SDP\"}}");
        await(() -> Start.received(gateway, "\"application_call_accept\"", "push-app-1"));
    }

    @Test
    public void aDeclineOnAllDevicesHeldUntilThePushedOfferGoesToAllDevices() throws Exception {
        // The decline is given as soon as the push produces the call, which is before the offer
        // has arrived.
        BrarotroRTC.handleIncomingApplicationCall(push("pat", "callType", "INBOUND_APPLICATION", "applicationId", "app-1",
                "correlationId", "push-app-2"), context, (IncomingApplicationCallEventListener) e -> e.getIncomingApplicationCall()
                .decline(DeclineOptions.builder().setDeclineOnAllDevices(true).build()));
        offerOnceConnected("pat", "{\"event\":\"application_call\",\"correlationId\":\"push-app-2\","
                + "\"applicationId\":\"app-1\",\"caller\":{\"identity\":\"carol\"},\"description\":{\"sdp\":\"SDP\"}}");
        // The decline must still carry declineOnAllDevices once it is finally sent.
        await(() -> Start.received(gateway, "\"application_call_decline\"", "push-app-2", "\"declineOnAllDevices\":true"));
    }

    @Test
    public void handleIncomingBasicCallAnswersThePushedCall() throws Exception {
        // applicationId "webrtc" with customData type webrtc makes this a basic call, reached
        // through getIncomingWebrtcCall.
        BrarotroRTC.handleIncomingBasicCall(push("pia", "callType", "INBOUND_APPLICATION", "applicationId", "webrtc",
                "correlationId", "push-basic-1"), context, (IncomingBasicCallEventListener) e -> e.getIncomingWebrtcCall().accept());
        offerOnceConnected("pia", "{\"event\":\"application_call\",\"correlationId\":\"push-basic-1\","
                + "\"applicationId\":\"webrtc\",\"customData\":{\"type\":\"webrtc\"},\"caller\":{\"identity\":\"carol\"},"
                + "\"description\":{\"sdp\":\"SDP\"}}");
        await(() -> Start.received(gateway, "\"application_call_accept\"", "push-basic-1"));
    }
}
