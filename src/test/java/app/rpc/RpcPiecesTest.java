/*
 * Unit checks for three small RPC helpers. ContextValues is built through a builder and compared
 * by key and value. DelegatingCall is driven with a recording ClientCall to show which operations
 * reach the target and in what order. StreamRegistry's private activeMap is read by reflection, so
 * adds and removes can be checked against the id that idOf gives each stream.
 */
package app.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.grpc.ClientCall;
import io.grpc.InternalInstrumented;
import io.grpc.InternalLogId;
import io.grpc.Metadata;

import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RpcPiecesTest {

    @Test
    public void contextValuesSetGetRemoveAndCompare() {
        // Two keys made with the same name are different keys. A value set under one is not found
        // under the other, and values built with them are unequal.
        ContextValues.Key<String> user = ContextValues.Key.create("user");
        ContextValues.Key<String> sameName = ContextValues.Key.create("user");
        ContextValues values = ContextValues.newBuilder().set(user, "ada").build();

        assertEquals("ada", values.get(user));
        assertNull(values.get(sameName));
        assertEquals(values, ContextValues.newBuilder().set(user, "ada").build());
        assertEquals(values.hashCode(), ContextValues.newBuilder().set(user, "ada").build().hashCode());
        assertNotEquals(values, ContextValues.newBuilder().set(sameName, "ada").build());

        // toBuilder().remove() yields a new instance. Removing the only entry gives a value equal
        // to ROOT, while the original still holds "ada".
        ContextValues removed = values.toBuilder().remove(user).build();
        assertEquals(ContextValues.ROOT, removed);
        assertEquals("ada", values.get(user));
        // A key set to null still counts as an entry, so the result differs from ROOT.
        assertNotEquals(ContextValues.ROOT, ContextValues.newBuilder().set(user, null).build());
    }

    @Test
    public void delegatingCallForwardsCancelHalfCloseAndRequest() {
        List<String> calls = new ArrayList<>();
        ClientCall<String, String> target = new ClientCall<String, String>() {
            @Override public void start(Listener<String> listener, Metadata headers) { calls.add("start"); }
            @Override public void request(int n) { calls.add("request " + n); }
            @Override public void cancel(String message, Throwable cause) { calls.add("cancel " + message); }
            @Override public void halfClose() { calls.add("halfClose"); }
            @Override public void sendMessage(String message) { calls.add("send"); }
            @Override public String toString() { return "target"; }
        };
        // Only request, halfClose and cancel are left to DelegatingCall's forwarding. start and
        // sendMessage are overridden here, so the recorded list shows just the three forwarded
        // calls, in the order they were made.
        DelegatingCall<String, String> call = new DelegatingCall<String, String>() {
            @Override protected ClientCall<?, ?> delegate() { return target; }
            @Override public void start(Listener<String> listener, Metadata headers) {}
            @Override public void sendMessage(String message) {}
        };

        call.request(2);
        call.halfClose();
        call.cancel("done", null);

        assertEquals(List.of("request 2", "halfClose", "cancel done"), calls);
        // toString ends with the delegate's own toString, here "target".
        assertTrue(call.toString().endsWith("{delegate=target}"));
    }

    private static InternalInstrumented<Object> stream() {
        // A fresh log id per call gives first and second distinct registry keys. getStats returns
        // null because nothing here reads stats.
        InternalLogId logId = InternalLogId.allocate("stream", null);
        return new InternalInstrumented<Object>() {
            @Override public ListenableFuture<Object> getStats() { return null; }
            @Override public InternalLogId getLogId() { return logId; }
        };
    }

    @Test
    public void registryAddsAndRemovesStreamsById() throws Exception {
        // activeMap is private, so the test reads the singleton's live map by reflection. The
        // exact sizes assume the map holds nothing else when the test starts.
        Field field = StreamRegistry.class.getDeclaredField("activeMap");
        field.setAccessible(true);
        Map<?, ?> active = (Map<?, ?>) field.get(StreamRegistry.getInstance());
        InternalInstrumented<Object> first = stream();
        InternalInstrumented<Object> second = stream();

        StreamRegistry.getInstance().addActiveStream(first);
        StreamRegistry.getInstance().addActiveStream(second);
        assertEquals(first, active.get(StreamRegistry.idOf(first)));
        assertEquals(2, active.size());

        StreamRegistry.getInstance().removeActiveStream(first);
        assertEquals(1, active.size());
        assertEquals(second, active.get(StreamRegistry.idOf(second)));
    }
}
