package ng.wynk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.DefaultBrarotroRTC;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import gateway.GatewayStandIn;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the stand-in gateway, creates MainActivity as Android would and plays the Dart side,
 * printing every event the activity sends. -Dside=outgoing (default): the app calls "bob", a second
 * connection, which answers; the app hangs up. -Dside=incoming: "carol" calls the app, which accepts and hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    final List<Object> events = new CopyOnWriteArrayList<>();
    final EventChannel.EventSink sink = new EventChannel.EventSink() {
        @Override
        public void success(Object event) {
            System.out.println("event: " + event);
            events.add(event);
        }

        @Override
        public void error(String code, String message, Object details) {
            success(code + ": " + message);
        }

        @Override
        public void endOfStream() {
        }
    };
    final Application context = RuntimeEnvironment.getApplication();
    BinaryMessenger dart;

    public static String token(String identity) {
        String claims = "{\"identity\":\"" + identity + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 600) + "}";
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes()) + ".sig";
    }

    public static CallEventListener ignoring() {
        return (CallEventListener) Proxy.newProxyInstance(Start.class.getClassLoader(),
                new Class<?>[]{CallEventListener.class}, (proxy, method, args) -> null);
    }

    /** Puts the given instance behind the static facade (as if the process had just started) and returns the one it replaces. */
    public static DefaultBrarotroRTC setFacade(DefaultBrarotroRTC next) throws ReflectiveOperationException {
        Field instance = BrarotroRTC.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DefaultBrarotroRTC previous = (DefaultBrarotroRTC) instance.get(null);
        instance.set(null, next);
        return previous;
    }

    /** Whether the gateway received a message that holds all the given parts. */
    public static boolean received(GatewayStandIn gateway, String... parts) {
        return gateway.received().stream().anyMatch(m -> List.of(parts).stream().allMatch(m::contains));
    }

    /** Grants the permissions as a user would and starts the activity; the Dart side talks to its messenger. */
    void startApp() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Runs the main looper, where the activity sends its events, until the event has arrived. */
    boolean await(Object event) throws InterruptedException {
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return events.contains(event);
    }

    public static void awaitConnected(GatewayStandIn gateway, String identity) throws InterruptedException {
        for (int i = 0; i < 100 && !gateway.isConnected(identity); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        try {
            startApp();
            if ("incoming".equals(System.getProperty("side"))) {
                dart.invokeMethod("DataChannel", "SaveReceiverData", Map.of("myToken", token("dave")));
                dart.listen("IncomingCallChannel", null, sink);
                awaitConnected(gateway, "dave");
                ActiveConnectionBrarotroRTC carol = new ActiveConnectionBrarotroRTC(token("carol"), context, (IncomingCallEventListener) event -> { });
                awaitConnected(gateway, "carol");
                carol.call(new CallRequest(token("carol"), context, "dave", ignoring()), CallOptions.builder().build());
                await("Incoming call from carol");
                dart.invokeMethod("DataChannel", "Accept", null);
                await("Answered");
                dart.invokeMethod("DataChannel", "HangUpReceive", null);
            } else {
                new ActiveConnectionBrarotroRTC(token("bob"), context, (IncomingCallEventListener) event -> event.getIncomingCall().accept());
                awaitConnected(gateway, "bob");
                dart.invokeMethod("DataChannel", "SaveCallerData", Map.of("callee", "bob", "myToken", token("alice")));
                dart.listen("CallChannel", null, sink);
                await("Answered");
                dart.invokeMethod("DataChannel", "HangUpCall", null);
            }
            await("Ended");
        } finally {
            gateway.stop();
        }
    }
}
