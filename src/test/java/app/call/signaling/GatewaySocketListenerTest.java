/*
 * Feeds raw gateway JSON text to GatewaySocketListener.onTextMessage and checks which event, if
 * any, it posts to a private EventBus and how message fields map onto it. A Collector subscribed
 * to Object records every posted event in order, and single asserts that exactly one arrived.
 */
package app.call.signaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import application.ApplicationCallEvent;
import conference.LeftConferenceErrorEvent;
import events.CallResponseEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.SessionDescription;

// Robolectric: the listener logs through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class GatewaySocketListenerTest {

    /**
     * Subscribing to Object means any event type the listener posts lands here, unexpected ones
     * included, so an extra event fails the count in single.
     */
    public static class Collector {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    private final Collector collector = new Collector();
    private GatewaySocketListener listener;

    @Before
    public void setUp() {
        // A fresh bus per test rather than the default instance, so only this test's listener can
        // post to the collector.
        EventBus bus = EventBus.builder().build();
        bus.register(collector);
        // The first argument is null, so the messages below must be decoded without it.
        listener = new GatewaySocketListener(null, bus);
    }

    private Object single() {
        assertEquals(1, collector.events.size());
        return collector.events.get(0);
    }

    @Test
    public void callResponseBecomesCallResponseEvent() {
        // The SDP arrives with no type field; the assertions show that call_response yields an
        // ANSWER.
        listener.onTextMessage(null, "{\"event\":\"call_response\",\"isEarlyMedia\":true,\"description\":{\"sdp\":\"v=0\"}}");

        CallResponseEvent event = (CallResponseEvent) single();
        assertTrue(event.isEarlyMedia());
        assertEquals(SessionDescription.Type.ANSWER, event.getSessionDescription().type);
        assertEquals("v=0", event.getSessionDescription().description);
    }

    @Test
    public void applicationCallBecomesApplicationCallEvent() {
        // customData arrives as a JSON string nested in the JSON and must come out parsed into a
        // map; correlationId becomes the call id and the SDP becomes an OFFER.
        listener.onTextMessage(null, "{\"event\":\"application_call\",\"correlationId\":\"c-1\",\"applicationId\":\"app\","
                + "\"caller\":{\"identity\":\"bob\",\"displayName\":\"Bob\"},\"customData\":\"{\\\"k\\\":\\\"v\\\"}\","
                + "\"description\":{\"sdp\":\"v=0\"}}");

        ApplicationCallEvent event = (ApplicationCallEvent) single();
        assertEquals("c-1", event.getCallId());
        assertEquals("bob", event.getFrom());
        assertEquals("Bob", event.getFromDisplayName());
        assertEquals("app", event.getApplicationId());
        assertEquals("v", event.getCustomData().get("k"));
        assertEquals(SessionDescription.Type.OFFER, event.getSessionDescription().type);
    }

    @Test
    public void leftConferenceBecomesLeftConferenceErrorEvent() {
        // A NORMAL status still produces the error event, carrying both name and description.
        listener.onTextMessage(null, "{\"event\":\"left_conference\",\"status\":{\"name\":\"NORMAL\",\"description\":\"Left\"}}");

        LeftConferenceErrorEvent event = (LeftConferenceErrorEvent) single();
        assertEquals("NORMAL", event.getErrorCode().getName());
        assertEquals("Left", event.getErrorCode().getDescription());
    }

    @Test
    public void dropsAMalformedMessage() {
        // Neither unparseable text nor a call_response lacking isEarlyMedia may produce an event,
        // and neither may throw out of onTextMessage.
        listener.onTextMessage(null, "{not json");
        listener.onTextMessage(null, "{\"event\":\"call_response\",\"description\":{\"sdp\":\"v=0\"}}");
        assertTrue(collector.events.isEmpty());
    }
}
