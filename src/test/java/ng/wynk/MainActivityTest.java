/*
 * Drives MainActivity's DataChannel method calls and its CallChannel and IncomingCallChannel event
 * streams through the Flutter engine's binary messenger, using the Start helper. One
 * GatewayStandIn runs for the whole class, and ActiveConnectionBrarotroRTC instances act as the
 * far phone. Each test starts a fresh activity in startActivity, and every event the activity
 * sends is collected in app.events through app.sink. Outgoing tests save caller data and listen on
 * CallChannel; the incoming test saves receiver data, listens on IncomingCallChannel and has a
 * second connection call the app. SDK callbacks run on other threads and events reach the main
 * looper, so the tests poll with sleeps and idle the main looper.
 */
package ng.wynk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import gateway.GatewayStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Dart side of the three channels, against the stand-in gateway and a second SDK connection as the far phone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by every test in the class, so each test uses identities of its own.
     */
    private static GatewayStandIn gateway;
    /**
     * JUnit makes a new instance for each test, so app and its events list start empty every time.
     */
    private final Start app = new Start();

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GatewayStandIn.start();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.stop();
    }

    @Before
    public void startActivity() {
        app.startApp();
    }

    /**
     * Reads the AudioManager state that the Speaker methods are expected to have switched on.
     */
    private boolean speakerOn() {
        return ((AudioManager) app.context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    @Test
    public void saveDataRepliesWithTheMap() {
        Map<String, String> caller = Map.of("callee", "bob.main", "myToken", "t1");
        // Each save method replies with the map it was given.
        assertEquals(caller, app.dart.invokeMethod("DataChannel", "SaveCallerData", caller));
        Map<String, String> receiver = Map.of("myToken", "t2");
        assertEquals(receiver, app.dart.invokeMethod("DataChannel", "SaveReceiverData", receiver));
    }

    @Test
    public void aCalleeThatBreaksTheIdentityPatternSendsTheErrorText() {
        // "b?" fails the identity check, so the call is never placed and no far connection is
        // needed.
        app.dart.invokeMethod("DataChannel", "SaveCallerData", Map.of("callee", "b?", "myToken", Start.token("erin")));
        app.dart.listen("CallChannel", null, app.sink);
        // One idle of the main looper is enough to deliver the error, and it must be the only
        // event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Oops, something went very wrong! Message: Invalid destination."), app.events);
    }

    /** The app calls the callee, a second connection that accepts; returns once "Answered" has arrived, with the far side's calls. */
    private List<IncomingCall> answeredCall(String callee, String caller) throws Exception {
        // Written from the SDK's listener thread while the test thread reads it, hence a
        // copy-on-write list.
        List<IncomingCall> far = new CopyOnWriteArrayList<>();
        new ActiveConnectionBrarotroRTC(Start.token(callee), app.context, (IncomingCallEventListener) event -> {
            far.add(event.getIncomingCall());
            event.getIncomingCall().accept();
        });
        // Waits up to 5 s (100 × 50 ms) for the callee to register, so the app's call cannot reach
        // the gateway before the callee does.
        Start.awaitConnected(gateway, callee);
        app.dart.invokeMethod("DataChannel", "SaveCallerData", Map.of("callee", callee, "myToken", Start.token(caller)));
        app.dart.listen("CallChannel", null, app.sink);
        // The list of events so far is the failure message, to show how far the call got.
        assertTrue(app.events.toString(), app.await("Answered"));
        return far;
    }

    @Test
    public void placesACallThatIsAnsweredThenSpeakerAndHangUp() throws Exception {
        List<IncomingCall> far = answeredCall("bob.main", "alice.main");
        assertEquals(List.of("Calling", "Ringing", "Answered"), app.events);

        app.dart.invokeMethod("DataChannel", "SpeakerCall", null);
        assertTrue(speakerOn());

        app.dart.invokeMethod("DataChannel", "HangUpCall", null);
        assertTrue(app.events.toString(), app.await("Ended"));
        // Polls up to 5 s until the far call's status is at or beyond FINISHED in CallStatus
        // declaration order.
        for (int i = 0; i < 100 && far.get(0).status().ordinal() < CallStatus.FINISHED.ordinal(); i++) {
            Thread.sleep(50);
        }
        assertEquals(CallStatus.FINISHED, far.get(0).status());
    }

    @Test
    public void aCallThatEndsAfterDartCancelledTheStreamIsStillHandled() throws Exception {
        List<IncomingCall> far = answeredCall("fred.main", "gina.main");
        // The Dart side stops listening before the far side hangs up, so the activity must handle
        // the end of the call with no sink to send to.
        app.dart.cancel("CallChannel", null);
        far.get(0).hangup();
        // The listener logs after it has tried to send "Ended".
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("WebRTC").stream().noneMatch(l -> l.msg.startsWith("Call is done!")); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("WebRTC").stream().anyMatch(l -> l.msg.startsWith("Call is done!")));
        // Runs anything the activity posted, so the check below also sees a late "Ended" if one
        // had been sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Calling", "Ringing", "Answered"), app.events);
    }

    @Test
    public void receivesACallThenAcceptSpeakerAndHangUp() throws Exception {
        app.dart.invokeMethod("DataChannel", "SaveReceiverData", Map.of("myToken", Start.token("dave.main")));
        app.dart.listen("IncomingCallChannel", null, app.sink);
        Start.awaitConnected(gateway, "dave.main");
        // This connection only places a call, so its incoming listener does nothing.
        ActiveConnectionBrarotroRTC carol = new ActiveConnectionBrarotroRTC(Start.token("carol.main"), app.context, (IncomingCallEventListener) event -> { });
        Start.awaitConnected(gateway, "carol.main");
        OutgoingCall far = carol.call(new CallRequest(Start.token("carol.main"), app.context, "dave.main", Start.ignoring()), CallOptions.builder().build());
        // The incoming event names the caller's identity.
        assertTrue(app.events.toString(), app.await("Incoming call from carol.main"));

        app.dart.invokeMethod("DataChannel", "Accept", null);
        assertTrue(app.events.toString(), app.await("Answered"));

        app.dart.invokeMethod("DataChannel", "SpeakerReceive", null);
        assertTrue(speakerOn());

        app.dart.invokeMethod("DataChannel", "HangUpReceive", null);
        assertTrue(app.events.toString(), app.await("Ended"));
        // Polls up to 5 s for the caller's side to reach exactly FINISHED after the app hangs up.
        for (int i = 0; i < 100 && far.status() != CallStatus.FINISHED; i++) {
            Thread.sleep(50);
        }
        assertEquals(CallStatus.FINISHED, far.status());
    }
}
