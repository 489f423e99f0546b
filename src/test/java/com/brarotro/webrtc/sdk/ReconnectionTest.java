/*
 * Tests how a call reacts when the gateway closes one party's socket, depending on the close code.
 * setUp takes a fresh gateway, the shared Application and the recorder and await helpers from
 * ApplicationCallAndRoomTest. dave.re registers on the static facade, and carol.re gets its own
 * ActiveConnectionBrarotroRTC that accepts every call and records into carolSeen. Codes below 4000
 * end the call and let dave.re reconnect; codes of 4000 or more leave dave.re disconnected.
 */
package com.brarotro.webrtc.sdk;

import static com.brarotro.webrtc.sdk.ApplicationCallAndRoomTest.app;
import static com.brarotro.webrtc.sdk.ApplicationCallAndRoomTest.await;
import static com.brarotro.webrtc.sdk.ApplicationCallAndRoomTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;

import gateway.GatewayStandIn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ng.wynk.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reconnection: the gateway closes the socket of "dave.re" (the facade's active connection) during a call with "carol.re". */
@RunWith(RobolectricTestRunner.class)
public class ReconnectionTest {
    /**
     * Per instance, since setUp fetches a fresh gateway for every test.
     */
    GatewayStandIn gateway;
    ActiveConnectionBrarotroRTC carol;
    /**
     * Keyed by listener method name; the onHangup entry holds the CallHangupEvent that the tests
     * cast and inspect.
     */
    final Map<String, Object> carolSeen = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        gateway = ApplicationCallAndRoomTest.fresh();
        // dave.re only places calls here, so its incoming listener ignores everything.
        BrarotroRTC.registerForActiveConnection(Start.token("dave.re"), app, (IncomingCallEventListener) e -> { });
        carol = new ActiveConnectionBrarotroRTC(Start.token("carol.re"), app, (IncomingCallEventListener) e -> {
            e.getIncomingCall().setEventListener(recorder(CallEventListener.class, carolSeen));
            e.getIncomingCall().accept();
        });
        // Both identities must be connected before dave.re can call carol.re.
        Start.awaitConnected(gateway, "dave.re");
        Start.awaitConnected(gateway, "carol.re");
    }

    @After
    public void tearDown() throws Exception {
        Start.setFacade(new PushBrarotroRTC()).disconnect();
        carol.disconnect();
        // Stops the gateway only after both facades have disconnected.
        ApplicationCallAndRoomTest.stop(gateway, "dave.re", "carol.re");
    }

    Map<String, Object> establishedCall() throws Exception {
        Map<String, Object> seen = new ConcurrentHashMap<>();
        BrarotroRTC.call(new CallRequest(Start.token("dave.re"), app, "carol.re", recorder(CallEventListener.class, seen)));
        assertTrue(await(seen, "onEstablished"));
        return seen;
    }

    @Test
    public void aCloseUnder4000EndsTheCallAndReconnects() throws Exception {
        Map<String, Object> seen = establishedCall();
        // 1001 is below 4000, so this takes the reconnect path.
        gateway.closeConnection("dave.re", 1001);
        assertTrue(await(seen, "onHangup"));
        assertEquals("EC_CONNECTION_ERROR", ((CallHangupEvent) seen.get("onHangup")).getErrorCode().getName());
        // Waits up to 40 × 50 ms for the gateway to see the drop, so awaitConnected then waits for
        // the new connection instead of the closing one.
        for (int i = 0; i < 40 && gateway.isConnected("dave.re"); i++) {
            Thread.sleep(50);
        }
        Start.awaitConnected(gateway, "dave.re");
        assertTrue(gateway.isConnected("dave.re"));
        establishedCall(); // the reconnected socket carries a new call
    }

    @Test
    public void aCloseOf4000OrMoreDisconnectsAndTheCallEnds() throws Exception {
        establishedCall();
        // 4001 is 4000 or more, so no reconnect should follow.
        gateway.closeConnection("dave.re", 4001);
        assertTrue(await(carolSeen, "onHangup"));
        assertEquals("NETWORK_ERROR", ((CallHangupEvent) carolSeen.get("onHangup")).getErrorCode().getName());
        // Three seconds leave time for any reconnect before checking that none happened.
        Thread.sleep(3000);
        assertFalse(gateway.isConnected("dave.re"));
    }
}
