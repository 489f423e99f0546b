/*
 * Runs conferences through the static facade against a gateway started for each test. Before each
 * test, carol joins conf-1 from her own active connection, so alice's actions can be checked as
 * callbacks on carol's side. The helpers come from ApplicationCallAndRoomTest. One test joins,
 * mutes, publishes video, invites and leaves. The other takes a pushed invite, built by invite(),
 * through decline, expiry and accept.
 */
package com.brarotro.webrtc.sdk;

import static com.brarotro.webrtc.sdk.ApplicationCallAndRoomTest.app;
import static com.brarotro.webrtc.sdk.ApplicationCallAndRoomTest.await;
import static com.brarotro.webrtc.sdk.ApplicationCallAndRoomTest.awaitReceived;
import static com.brarotro.webrtc.sdk.ApplicationCallAndRoomTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.conference.JoinedEvent;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;

import gateway.GatewayStandIn;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import ng.wynk.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Conferences through the facade: joining, muting, camera video and leaving; pushed invites. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
    GatewayStandIn gateway;
    /**
     * Per instance, so each test starts with an empty record of carol's callbacks.
     */
    final Map<String, Object> carolSeen = new ConcurrentHashMap<>();
    ActiveConnectionBrarotroRTC carol;

    @Before
    public void setUp() throws Exception {
        gateway = ApplicationCallAndRoomTest.fresh();
        carol = new ActiveConnectionBrarotroRTC(Start.token("carol.conf"), app, (IncomingCallEventListener) e -> { });
        Start.awaitConnected(gateway, "carol.conf");
        carol.joinConference(new ConferenceRequest(app, "conf-1", Start.token("carol.conf"), recorder(ConferenceEventListener.class, carolSeen)),
                ConferenceOptions.builder().build());
        // The result is not asserted; setUp only waits up to about 5 s for carol to join before
        // the test begins.
        await(carolSeen, "onJoined");
    }

    @After
    public void tearDown() throws Exception {
        carol.disconnect(); // else it reconnects to the next test's gateway as "carol.conf"
        ApplicationCallAndRoomTest.stop(gateway, "alice.conf", "carol.conf");
    }

    static List<String> users(JoinedEvent joined) {
        // Sorted, so the expected list can be written alphabetically whatever order the event
        // gives.
        return joined.getUsers().stream().map(u -> u.getIdentity()).sorted().collect(Collectors.toList());
    }

    @Test
    public void joinWithItsUsersMuteCameraVideoAndLeave() throws Exception {
        Map<String, Object> seen = new ConcurrentHashMap<>();
        Conference conference = BrarotroRTC.joinConference(new ConferenceRequest(app, "conf-1", Start.token("alice.conf"),
                recorder(ConferenceEventListener.class, seen)), ConferenceOptions.builder().video(true).build());
        assertTrue(await(seen, "onJoined"));
        assertEquals(List.of("alice.conf", "carol.conf"), users((JoinedEvent) seen.get("onJoined")));
        assertTrue(await(carolSeen, "onUserJoined"));

        conference.mute(true);
        assertTrue(await(carolSeen, "onUserMuted"));
        assertTrue(await(seen, "onLocalCameraVideoAdded")); // once the gateway has joined the video part
        assertTrue(awaitReceived(gateway, "publish_video_conference"));
        // dave.conf never connects; only the outgoing conference_invite action is checked.
        conference.invite("dave.conf");
        assertTrue(awaitReceived(gateway, "conference_invite"));

        conference.leave();
        assertTrue(await(seen, "onLeft"));
        assertTrue(await(carolSeen, "onUserLeft"));
        // Leaving clears the facade's active conference.
        assertNull(BrarotroRTC.getActiveConference());
    }

    Map<String, String> invite() {
        // Push data in the form isConferenceInvite accepts. A random callId makes each invite()
        // map a different call.
        return Map.of("BrarotroRTCConference", "true", "token", Start.token("alice.conf"), "conferenceId", "conf-1",
                "callId", UUID.randomUUID().toString(), "source", "carol.conf");
    }

    @Test
    public void pushedInviteDeclinedExpiredAndAccepted() throws Exception {
        assertTrue(BrarotroRTC.isConferenceInvite(invite()));
        Map<String, Object> seen = new ConcurrentHashMap<>();
        // One recorder serves both as the invites' expiry listener and, later, as the accepted
        // conference's listener, all writing into seen.
        ConferenceInviteEventListener expiry = recorder(ConferenceInviteEventListener.class, seen);

        // Declining clears the active invite at once.
        BrarotroRTC.handleConferenceInvite(invite(), app, expiry).decline();
        assertNull(BrarotroRTC.getActiveConferenceInvite());

        ConferenceInvite left = BrarotroRTC.handleConferenceInvite(invite(), app, expiry);
        assertSame(left, BrarotroRTC.getActiveConferenceInvite());
        // This invite is left alone. After 30 s plus up to 5 s of polling, onExpired must have
        // fired and the invite been cleared, so the expiry must come within that time.
        Thread.sleep(30_000);
        assertTrue(await(seen, "onExpired"));
        assertNull(BrarotroRTC.getActiveConferenceInvite());

        ConferenceInvite invite = BrarotroRTC.handleConferenceInvite(invite(), app, expiry);
        assertEquals("carol.conf", invite.caller().getIdentity());
        // Accepting joins conf-1 with alice's token, the one carried in the push data.
        Conference conference = invite.accept(recorder(ConferenceEventListener.class, seen));
        assertTrue(await(seen, "onJoined"));
        // Carol, joined in setUp, is also present in the accepted conference.
        assertEquals(List.of("alice.conf", "carol.conf"), users((JoinedEvent) seen.get("onJoined")));
        assertSame(conference, BrarotroRTC.getActiveConference());
        conference.leave();
        assertTrue(await(seen, "onLeft"));
        assertTrue(await(carolSeen, "onUserLeft"));
    }
}
