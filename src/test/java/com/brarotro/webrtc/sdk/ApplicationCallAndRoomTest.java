/*
 * Drives application calls and rooms end to end through the static facade, against a
 * GatewayStandIn started for each test. Each test installs a fresh facade and sends gateway events
 * as JSON to an identity. It then polls until the matching listener callback fires or the client's
 * outgoing action reaches the gateway. The fresh, stop, recorder, await and awaitReceived helpers
 * are static so ConferenceTest and IncomingAndBasicCallTest reuse them. stop runs only after the
 * parties have hung up.
 */
package com.brarotro.webrtc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.application.ApplicationCall;
import com.brarotro.webrtc.sdk.api.application.CallApplicationRequest;
import com.brarotro.webrtc.sdk.api.call.RoomCall;
import com.brarotro.webrtc.sdk.api.call.RoomRequest;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RoomCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.RoomCallEventListener;
import com.brarotro.webrtc.sdk.api.event.application.RoomJoinedEvent;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.call.DefaultApplicationCall;
import com.brarotro.webrtc.sdk.impl.call.MediaUpdateStatus;
import com.google.common.util.concurrent.Uninterruptibles;

import app.media2.CameraMedia;
import gateway.GatewayStandIn;
import util.webrtc.TaskRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import ng.wynk.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Application calls and rooms through the facade, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationCallAndRoomTest {
    /**
     * Also imported statically by ConferenceTest.
     */
    static final Application app = RuntimeEnvironment.getApplication();
    GatewayStandIn gateway;

    /** A fresh facade, granted permissions and a running gateway. */
    static GatewayStandIn fresh() throws Exception {
        // The facade is static, so each test replaces it to drop whatever connection an earlier
        // test left in it.
        Start.setFacade(new PushBrarotroRTC());
        // Granted before the gateway starts, so every call in the test runs with both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return GatewayStandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        gateway = fresh();
    }

    @After
    public void tearDown() throws Exception {
        stop(gateway, "alice.app", "carol.app");
    }

    /** Stops the gateway once these parties have closed their sockets (an abrupt drop would make them reconnect). */
    static void stop(GatewayStandIn gateway, String... identities) throws Exception {
        for (String identity : identities) {
            // Polls every 50 ms, up to 40 times, so each identity gets at most about 2 s to
            // disconnect before the gateway is stopped anyway.
            for (int i = 0; i < 40 && gateway.isConnected(identity); i++) {
                Thread.sleep(50);
            }
        }
        gateway.stop();
    }

    /** A listener that records each callback's name and argument. */
    static <T> T recorder(Class<T> type, Map<String, Object> calls) {
        // Each callback overwrites its earlier entry, so the map keeps only the latest argument
        // per name. A callback with no argument, or a null one, stores its Method instead, because
        // a ConcurrentHashMap cannot hold null and containsKey must still see the call.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.put(method.getName(), args == null || args[0] == null ? method : args[0]);
            // int and boolean returns get 0 and false, because a null returned for a primitive
            // type would throw on unboxing.
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        }));
    }

    static boolean await(Map<String, ?> calls, String name) throws InterruptedException {
        // Up to 100 polls of 50 ms, about 5 s. The final containsKey gives the answer even if the
        // callback lands during the last sleep.
        for (int i = 0; i < 100 && !calls.containsKey(name); i++) {
            Thread.sleep(50);
        }
        return calls.containsKey(name);
    }

    static boolean awaitReceived(GatewayStandIn gateway, String action) throws InterruptedException {
        // Looks for the JSON fragment "action":"<action>" in what the gateway received, with the
        // same 5 s polling as await.
        for (int i = 0; i < 100 && !Start.received(gateway, "\"action\":\"" + action + "\""); i++) {
            Thread.sleep(50);
        }
        return Start.received(gateway, "\"action\":\"" + action + "\"");
    }

    static String participant(String identity) {
        // A joined participant with unmuted audio, in the form the gateway's participant events
        // carry.
        return "{\"state\":\"JOINED\",\"media\":{\"audio\":{\"muted\":false,\"deaf\":false}},"
                + "\"endpoint\":{\"type\":\"WEBRTC\",\"identity\":\"" + identity + "\"}}";
    }

    static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void applicationCallWithParticipantsVideosAndConference() throws Exception {
        Map<String, Object> seen = new ConcurrentHashMap<>();
        ApplicationCall call = BrarotroRTC.callApplication(new CallApplicationRequest(Start.token("alice.app"), app, "app-1",
                recorder(ApplicationCallEventListener.class, seen)), CallOptions.builder().build());
        assertTrue(await(seen, "onRinging"));
        assertTrue(await(seen, "onEstablished"));

        // Alice is the only participant at join time, so once carol joins and later leaves,
        // participants() holds one entry.
        gateway.send("alice.app", "{\"event\":\"joined_application_conference\",\"id\":\"c1\",\"participants\":[" + participant("alice.app") + "]}");
        assertTrue(await(seen, "onConferenceJoined"));
        gateway.send("alice.app", "{\"event\":\"participant_joined\",\"participant\":" + participant("carol.app") + "}");
        assertTrue(await(seen, "onParticipantJoined"));
        // The SDP is built with real CRLFs and escaped to \r\n below so it survives inside a JSON
        // string. Its mid "cam" is the key the streams object uses to tie the track to carol's
        // CAMERA.
        String offer = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\n"
                + "a=mid:cam\r\na=sendonly\r\na=msid:carol camera\r\na=rtpmap:96 VP8/90000\r\n";
        gateway.send("alice.app", "{\"event\":\"subscribed_video\",\"streams\":{\"cam\":{\"participant\":\"carol.app\",\"type\":\"CAMERA\"}},"
                + "\"description\":{\"sdp\":\"" + offer.replace("\r\n", "\\r\\n") + "\"}}");
        // The offer must produce both a start_video_conference action to the gateway and an
        // onParticipantCameraVideoAdded callback.
        assertTrue(awaitReceived(gateway, "start_video_conference"));
        assertTrue(await(seen, "onParticipantCameraVideoAdded"));
        call.cameraOrientation(VideoOptions.CameraOrientation.BACK); // before the camera starts: kept for it
        assertEquals(VideoOptions.CameraOrientation.BACK, call.cameraOrientation());
        call.cameraVideo(true);
        assertTrue(await(seen, "onCameraVideoAdded"));
        assertTrue(awaitReceived(gateway, "publish_video_conference"));

        // Camera off while the serial executor is busy: its queued stop must reach the handler taken at the call.
        Object camera = field(DefaultApplicationCall.class, call, "cameraVideoMediaHandler");
        // Waits up to 5 s for the camera start to settle, so the switch-off starts with no media
        // update pending.
        for (int i = 0; i < 100 && field(DefaultApplicationCall.class, call, "mediaUpdateStatus") != MediaUpdateStatus.IDLE; i++) {
            Thread.sleep(50);
        }
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch drained = new CountDownLatch(1);
        // This task occupies the serial executor until busy is released, so the stop that
        // cameraVideo(false) queues cannot run yet.
        TaskRunner.runSerial(() -> Uninterruptibles.awaitUninterruptibly(busy));
        call.cameraVideo(false);
        busy.countDown();
        // drained is queued behind the stop on the same serial executor, so it fires only after
        // the stop has run, and the checks below need no polling.
        TaskRunner.runSerial(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertTrue(seen.containsKey("onCameraVideoRemoved"));
        assertFalse(seen.containsKey("onError"));
        // The handler read before the switch-off must have released its capturer.
        assertNull(field(CameraMedia.class, camera, "capturer"));

        gateway.send("alice.app", "{\"event\":\"participant_left\",\"participant\":" + participant("carol.app") + "}");
        assertTrue(await(seen, "onParticipantLeft"));
        // Only alice remains once carol has left.
        assertEquals(1, call.participants().size());
        gateway.send("alice.app", "{\"event\":\"left_application_conference\",\"status\":{\"name\":\"NORMAL_HANGUP\",\"description\":\"left\"}}");
        assertTrue(await(seen, "onConferenceLeft"));
        call.hangup();
        assertTrue(await(seen, "onHangup"));
        assertTrue(awaitReceived(gateway, "hangup"));
    }

    @Test
    public void applicationCallPlacedWithVideoPublishesItOnceTheVideoPartIsJoined() throws Exception {
        Map<String, Object> seen = new ConcurrentHashMap<>();
        ApplicationCall call = BrarotroRTC.callApplication(new CallApplicationRequest(Start.token("alice.app"), app, "app-2",
                recorder(ApplicationCallEventListener.class, seen)), CallOptions.builder().video(true).build());
        // With video(true) in the options, the client publishes video by itself, without any
        // cameraVideo call.
        assertTrue(awaitReceived(gateway, "publish_video_call"));
        call.hangup();
        assertTrue(await(seen, "onHangup"));
    }

    @Test
    public void joinRoomWithItsParticipantsThenLeave() throws Exception {
        Map<String, Object> carolSeen = new ConcurrentHashMap<>();
        // Carol holds her own active connection, so her room callbacks go to carolSeen, apart from
        // alice's facade listener.
        ActiveConnectionBrarotroRTC carol = new ActiveConnectionBrarotroRTC(Start.token("carol.app"), app, (IncomingCallEventListener) e -> { });
        Start.awaitConnected(gateway, "carol.app");
        carol.joinRoom(new RoomRequest(Start.token("carol.app"), app, recorder(RoomCallEventListener.class, carolSeen), "room-1"),
                RoomCallOptions.builder().build());
        assertTrue(await(carolSeen, "onRoomJoined"));

        Map<String, Object> seen = new ConcurrentHashMap<>();
        RoomCall room = BrarotroRTC.joinRoom(new RoomRequest(Start.token("alice.app"), app, recorder(RoomCallEventListener.class, seen), "room-1"));
        assertTrue(await(seen, "onRoomJoined"));
        // Sorted, so the check does not depend on the order in which the event lists participants.
        List<String> members = ((RoomJoinedEvent) seen.get("onRoomJoined")).getParticipants().stream()
                .map(p -> p.getEndpoint().identifier()).sorted().collect(Collectors.toList());
        assertEquals(List.of("alice.app", "carol.app"), members);
        assertTrue(await(carolSeen, "onParticipantJoined"));
        room.mute(true);
        assertTrue(await(carolSeen, "onParticipantMuted"));

        room.leave();
        assertTrue(await(seen, "onHangup"));
        assertTrue(await(carolSeen, "onParticipantLeft"));
        // Disconnects carol so she is not left connected after the test.
        carol.disconnect();
    }
}
