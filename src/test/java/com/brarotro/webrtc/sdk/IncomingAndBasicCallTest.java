/*
 * Checks incoming calls for each listener kind, and outgoing basic calls, against one gateway
 * shared by the whole class. Far parties are ActiveConnectionBrarotroRTC instances connected under
 * fixed identities. Each is kept in parties so reset can disconnect it, along with the facade that
 * setFacade hands back when it is replaced. Callbacks are recorded by method name into seen. await
 * idles the main looper while polling, so work posted to the main thread runs.
 */
package com.brarotro.webrtc.sdk;

import static ng.wynk.Start.awaitConnected;
import static ng.wynk.Start.received;
import static ng.wynk.Start.setFacade;
import static ng.wynk.Start.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.application.ApplicationCall;
import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallPhoneRequest;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallViberRequest;
import com.brarotro.webrtc.sdk.api.call.CallWebrtcRequest;
import com.brarotro.webrtc.sdk.api.call.WebrtcCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.PhoneCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.ViberCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.WebrtcCallOptions;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingBasicCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.PhoneCallEventListener;
import com.brarotro.webrtc.sdk.api.event.ViberCallEventListener;
import com.brarotro.webrtc.sdk.api.event.WebrtcCallEventListener;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.DefaultBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Incoming calls (each listener kind) and basic calls. Own identities: parties left connected reconnect here. */
@RunWith(RobolectricTestRunner.class)
public class IncomingAndBasicCallTest {
    /**
     * Static: started once in startGateway and stopped in stopGateway, so one gateway serves every
     * test of the class.
     */
    private static GatewayStandIn gateway;
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Every connection a test opens, disconnected by reset after the test.
     */
    private final List<DefaultBrarotroRTC> parties = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GatewayStandIn.start();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.stop();
    }

    @Before
    public void grant() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        reset(); // the facade is static: another class may have left its connection in it
    }

    @After
    public void reset() throws Exception {
        // setFacade installs a fresh facade; the one it hands back joins the parties to be
        // disconnected.
        parties.add(setFacade(new PushBrarotroRTC()));
        parties.forEach(DefaultBrarotroRTC::disconnect);
        // Cleared so the next reset disconnects only what the next test opens.
        parties.clear();
    }

    /** A listener of any kind that notes the name of each callback it gets. */
    private static <T> T recorder(Class<T> type, List<String> seen) {
        // Unlike the map recorder, this keeps every callback name in order, duplicates included,
        // and always returns null, so it fits only listeners whose methods return no primitive.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            seen.add(m.getName());
            return null;
        }));
    }

    private ActiveConnectionBrarotroRTC far(String identity) throws InterruptedException {
        // Registers the identity with the gateway and waits until the gateway sees it connected,
        // so a call placed right after can reach it.
        ActiveConnectionBrarotroRTC party = new ActiveConnectionBrarotroRTC(token(identity), context, (IncomingCallEventListener) e -> { });
        parties.add(party);
        awaitConnected(gateway, identity);
        return party;
    }

    private void await(String event) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s. Each round first runs the main looper's pending
        // tasks, which Robolectric only runs when the looper is idled from the test.
        for (int i = 0; i < 200 && !seen.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // seen is the failure message, so a timeout shows which callbacks did arrive.
        assertTrue(seen.toString(), seen.contains(event));
    }

    private void answeredThenHungUp() throws InterruptedException {
        await("onEstablished");
        // The call placed through the facade is its active basic call, so it is hung up from
        // there.
        BrarotroRTC.getActiveBasicCall().hangup();
        await("onHangup");
    }

    @Test
    public void incomingCallDeclinedHangsUpTheCaller() throws Exception {
        // dale's listener declines every incoming call, so cyrus's call should end in onHangup.
        BrarotroRTC.registerForActiveConnection(token("dale"), context, (IncomingCallEventListener) e -> e.getIncomingCall().decline());
        awaitConnected(gateway, "dale");
        Call call = far("cyrus").call(new CallRequest(token("cyrus"), context, "dale", recorder(CallEventListener.class, seen)), CallOptions.builder().build());
        await("onHangup");
        // The gateway must have got a call_response containing decline and this call's id.
        assertTrue(received(gateway, "\"call_response\"", "\"decline\"", call.id()));
    }

    @Test
    public void incomingApplicationCallAcceptedIsEstablished() throws Exception {
        BrarotroRTC.registerForActiveConnection(token("dino"), context,
                (IncomingApplicationCallEventListener) e -> e.getIncomingApplicationCall().accept());
        awaitConnected(gateway, "dino");
        // The customData entry to: dino is what addresses this application call to dino. The
        // gateway must then have got application_call_accept for this call's id.
        ApplicationCall call = far("cyrus").callApplication(new CallApplicationRequest(token("cyrus"), context, "app-1", recorder(ApplicationCallEventListener.class, seen)),
                CallOptions.builder().customData(Map.of("to", "dino")).build());
        await("onEstablished");
        assertTrue(received(gateway, "\"application_call_accept\"", call.id()));
    }

    @Test
    public void incomingWebrtcCallDeclinedHangsUpTheCaller() throws Exception {
        BrarotroRTC.registerForActiveConnection(token("dory"), context, (IncomingBasicCallEventListener) e -> e.getIncomingWebrtcCall().decline());
        awaitConnected(gateway, "dory");
        WebrtcCall call = far("cyrus").callWebrtc(new CallWebrtcRequest(token("cyrus"), context, "dory", recorder(WebrtcCallEventListener.class, seen)),
                WebrtcCallOptions.builder().build());
        await("onHangup");
        assertTrue(received(gateway, "\"application_call_decline\"", call.id()));
        assertNull(BrarotroRTC.getActiveBasicCall()); // over, not left "in progress"
    }

    @Test
    public void callWebrtcToAConnectedIdentityIsAccepted() throws Exception {
        parties.add(new ActiveConnectionBrarotroRTC(token("bert"), context,
                (IncomingBasicCallEventListener) e -> {
                    // Bert's own callbacks go to a separate list, so seen holds only the caller's.
                    e.getIncomingWebrtcCall().setEventListener(recorder(WebrtcCallEventListener.class, new CopyOnWriteArrayList<>()));
                    e.getIncomingWebrtcCall().accept();
                }));
        awaitConnected(gateway, "bert");
        BrarotroRTC.callWebrtc(new CallWebrtcRequest(token("amos"), context, "bert", recorder(WebrtcCallEventListener.class, seen)),
                WebrtcCallOptions.builder().build());
        await("onRinging");
        await("onEstablished");
    }

    @Test
    public void callWebrtcToAnIdentityNotConnectedIsNotFound() throws Exception {
        Map<String, Object> calls = new ConcurrentHashMap<>();
        // Uses the map recorder because the hangup event itself is needed, not just its name.
        BrarotroRTC.callWebrtc(new CallWebrtcRequest(token("amos"), context, "nobody",
                ApplicationCallAndRoomTest.recorder(WebrtcCallEventListener.class, calls)), WebrtcCallOptions.builder().build());
        assertTrue(ApplicationCallAndRoomTest.await(calls, "onHangup"));
        // Compared by id rather than by ErrorCode instance.
        assertEquals(ErrorCode.DESTINATION_NOT_FOUND.getId(), ((CallHangupEvent) calls.get("onHangup")).getErrorCode().getId());
    }

    @Test
    public void callPhoneIsAnsweredThenHungUp() throws Exception {
        // No far party is connected for this destination, so the gateway itself must answer it for
        // onEstablished to arrive.
        BrarotroRTC.callPhone(new CallPhoneRequest(token("amos"), context, "+385123456", recorder(PhoneCallEventListener.class, seen)),
                PhoneCallOptions.builder().from("+385111").build());
        answeredThenHungUp();
    }

    @Test
    public void callViberIsAnsweredThenHungUp() throws Exception {
        // This request carries both the from number and the destination, where the phone call puts
        // from in its options.
        BrarotroRTC.callViber(new CallViberRequest(token("amos"), context, "+385111", "+385123456", recorder(ViberCallEventListener.class, seen)),
                ViberCallOptions.builder().build());
        answeredThenHungUp();
    }
}
