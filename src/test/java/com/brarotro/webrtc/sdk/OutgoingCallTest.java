/*
 * Exercises outgoing calls placed through the static BrarotroRTC facade against one
 * GatewayStandIn, which is started before the first test and stopped after the last. Before each
 * test a fresh PushBrarotroRTC is installed with audio and camera permission granted. A test then
 * places a call and waits on the listener method names collected in events. Assertions check both
 * the call's own state and the JSON messages the gateway received, which sent filters by action
 * and call id. All waiting is by polling through until, which never fails by itself but returns
 * the last check for the caller to assert.
 */
package com.brarotro.webrtc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.CallConversationsRequest;
import com.brarotro.webrtc.sdk.api.call.CallDynamicDestinationRequest;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallPhoneNumberOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.NetworkQualityListener;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.call.DefaultCall;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.webrtc.LogUploader;
import config.ServerConfig;
import gateway.GatewayStandIn;
import logs.LogEvent;
import ng.wynk.Start;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Outgoing calls through the BrarotroRTC facade against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    /**
     * Static so that all tests in the class share one gateway, from startGateway to stopGateway.
     */
    private static GatewayStandIn gateway;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Token for the caller identity that places every outgoing call in this class.
     */
    private final String alice = Start.token("alice");
    /**
     * Copy-on-write because SDK threads append while the test thread streams over the list. It
     * holds listener method names as Strings and also the CallStats objects that
     * getTotalMediaStats delivers.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * A dynamic proxy implementing both listener interfaces: each invocation appends the method
     * name and returns null, so one object serves as call listener and, after a cast, as
     * network-quality listener.
     */
    private final CallEventListener listener = (CallEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{CallEventListener.class, NetworkQualityListener.class}, (p, m, a) -> events.add(m.getName()) ? null : null);

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GatewayStandIn.start();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.stop();
    }

    @Before
    public void freshFacade() throws Exception {
        // Audio permission lets calls start at all, and camera permission is needed once
        // controlsOnAnEstablishedCall turns on local video.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The facade is static, so each test installs a new one rather than inheriting state from
        // the previous test.
        Start.setFacade(new PushBrarotroRTC());
    }

    /**
     * Checks up to 300 times with 50 ms sleeps, about 15 s in all, stopping early once the
     * condition holds.
     */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * The count is cumulative since events was last cleared, so repeated updates wait for 2, 4, 6,
     * then 8 occurrences of onUpdated.
     */
    private boolean await(Object event, int count) throws InterruptedException {
        return until(() -> events.stream().filter(event::equals).count() >= count);
    }

    /**
     * Parses every raw text message the gateway received as a JSON object and keeps those whose
     * action and callId both match.
     */
    private List<JsonObject> sent(String action, OutgoingCall call) {
        return gateway.received().stream().map(t -> JsonParser.parseString(t).getAsJsonObject())
                .filter(m -> action.equals(m.get("action").getAsString()) && call.id().equals(m.get("callId").getAsString()))
                .collect(Collectors.toList());
    }

    private OutgoingCall established(Callable<OutgoingCall> place) throws Exception {
        // A null place means the default PSTN call to a fixed number.
        OutgoingCall call = place == null
                ? BrarotroRTC.callPhoneNumber(new CallRequest(alice, context, "+2348012345678", listener))
                : place.call();
        // Waits for the first onEstablished, so events must hold no earlier one; the kinds loop
        // clears it before each call for this reason.
        assertTrue(await("onEstablished", 1));
        assertEquals(CallStatus.ESTABLISHED, call.status());
        return call;
    }

    @Test
    public void eachOutgoingKindSendsItsActionAndIsEstablished() throws Exception {
        // bob connects on his own active connection and accepts every incoming call, giving the
        // plain "call" kind someone to answer.
        new ActiveConnectionBrarotroRTC(Start.token("bob"), context, (IncomingCallEventListener) e -> e.getIncomingCall().accept());
        Start.awaitConnected(gateway, "bob");
        // Insertion order fixes the order in which kinds run; each key is the action name expected
        // in that call's offer message.
        Map<String, Callable<OutgoingCall>> kinds = new LinkedHashMap<>();
        kinds.put("call", () -> BrarotroRTC.call(new CallRequest(alice, context, "bob", listener)));
        kinds.put("sip_call", () -> BrarotroRTC.callSIP(new CallRequest(alice, context, "sip-user", listener)));
        kinds.put("pstn_call", () -> BrarotroRTC.callPhoneNumber(new CallRequest(alice, context, "+2348012345678", listener),
                CallPhoneNumberOptions.builder().from("+15550100").viber(true).build()));
        kinds.put("dynamic_destination_call", () -> BrarotroRTC.callDynamicDestination(new CallDynamicDestinationRequest(alice, context, "any thing", listener)));
        kinds.put("conversations_call", () -> BrarotroRTC.callConversations(new CallConversationsRequest(alice, context, "agents", listener)));
        for (Map.Entry<String, Callable<OutgoingCall>> kind : kinds.entrySet()) {
            // Drops the previous kind's events so the awaits below count only this call.
            events.clear();
            OutgoingCall call = established(kind.getValue());
            // The first matching message for the call id is taken as its offer.
            JsonObject offer = sent(kind.getKey(), call).get(0);
            assertEquals(call.destination().getIdentity(), offer.get("destination").getAsString());
            // The viber flag must be present and true for the PSTN kind only, matching the options
            // given to it above; other kinds either omit it or send false.
            assertEquals("pstn_call".equals(kind.getKey()), offer.has("viber") && offer.get("viber").getAsBoolean());
            call.hangup();
            assertTrue(kind.getKey(), await("onHangup", 1));
            // The result is not asserted; the wait only lets the next kind start after the close.
            until(() -> !gateway.isConnected("alice")); // the push connection closes after each call
        }
    }

    @Test
    public void controlsOnAnEstablishedCall() throws Exception {
        OutgoingCall call = established(null);
        // The cast works because the proxy implements NetworkQualityListener as well.
        call.setNetworkQualityListener((NetworkQualityListener) listener);
        call.mute(true);
        assertTrue(call.muted());
        call.speakerphone(true);
        assertTrue(call.speakerphone());

        call.localVideo(true); // each update: onUpdated for its answer and for updated_call
        assertTrue(await("onUpdated", 2));
        assertTrue(call.hasLocalVideo());
        call.cameraOrientation(VideoOptions.CameraOrientation.BACK);
        assertEquals(VideoOptions.CameraOrientation.BACK, call.cameraOrientation());
        call.localVideo(false);
        // Four in total: two from enabling video and two from disabling it.
        assertTrue(await("onUpdated", 4));
        assertFalse(call.hasLocalVideo());

        call.startScreenShare(new ScreenCapturer(-1, new Intent()));
        // Screen sharing triggers the same pair of updates, taking the count to six and then
        // eight.
        assertTrue(await("onUpdated", 6));
        assertTrue(call.hasScreenShare());
        call.stopScreenShare();
        assertTrue(await("onUpdated", 8));
        assertFalse(call.hasScreenShare());
        // One update_call message per media change: video on, video off, share on, share off.
        assertEquals(4, sent("update_call", call).size());

        call.sendDTMF("12#");
        // Unlike the pushed call in PushTest, whose offer lacks telephone-event, no dtmf_info
        // message reaches the gateway for these tones.
        assertTrue(sent("dtmf_info", call).isEmpty());

        assertTrue(await("onNetworkQualityChanged", 1)); // the first MOS reading, after about 5 s
        assertTrue(until(() -> !sent("info", call).isEmpty())); // sent just after the listener has run
        ((DefaultCall) call).getTotalMediaStats(events::add);
        // The stats callback appends a CallStats object to events, so the wait looks for an
        // instance of that type rather than a name.
        assertTrue(until(() -> events.stream().anyMatch(CallStats.class::isInstance)));
        call.hangup();
        assertTrue(await("onHangup", 1));
    }

    @Test
    public void activeGettersDuringAndAfterACall() throws Exception {
        OutgoingCall call = established(null);
        // A phone call is reported only by the generic getter; every kind-specific getter stays
        // null.
        assertSame(call, BrarotroRTC.getActiveCall());
        assertNull(BrarotroRTC.getActiveApplicationCall());
        assertNull(BrarotroRTC.getActiveBasicCall());
        assertNull(BrarotroRTC.getActiveConference());
        assertNull(BrarotroRTC.getActiveRoomCall());
        call.hangup();
        assertTrue(await("onHangup", 1));
        // The active call is cleared after onHangup has run, so this is polled rather than checked
        // once.
        assertTrue(until(() -> BrarotroRTC.getActiveCall() == null));
    }

    @Test
    public void theLogBatchReachesTheGatewayAtTheEndOfACall() throws Exception {
        OutgoingCall call = established(null);
        call.hangup();
        assertTrue(await("onHangup", 1));
        // Each log batch is a string; the one wanted mentions this call's id and the
        // call-total-media-stats event.
        assertTrue(until(() -> gateway.logs().stream().anyMatch(b -> b.contains(call.id()) && b.contains("call-total-media-stats"))));
    }

    @Test
    public void anEventAddedWhileABatchIsSentGoesWithTheNextBatch() throws Exception {
        ServerConfig config = new ServerConfig();
        config.setApiUrl(GatewayStandIn.API_HOST);
        // The uploader is built directly on a config pointing at the gateway's API host, so no
        // call is needed to send logs.
        LogUploader uploader = new LogUploader(alice, config);
        uploader.addEvent(new LogEvent("first-batch-event", "log-call", Map.of()));
        uploader.flush();
        // Added right after the first flush, while that batch is still on its way, so it must not
        // be part of it.
        uploader.addEvent(new LogEvent("second-batch-event", "log-call", Map.of()));
        assertTrue(until(() -> gateway.logs().stream().anyMatch(b -> b.contains("first-batch-event"))));
        // The response callback runs on the main looper.
        assertTrue(until(() -> {
            // Each round idles the main looper so a response callback queued there gets to run and
            // write its log line.
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowLog.getLogsForTag(LogUploader.class.getName()).stream().anyMatch(l -> l.msg.startsWith("Successfully"));
        }));
        // Flushed only after the first batch has succeeded, so the second event travels in a batch
        // of its own.
        uploader.flush();
        assertTrue(until(() -> gateway.logs().stream().anyMatch(b -> b.contains("second-batch-event"))));
    }
}
