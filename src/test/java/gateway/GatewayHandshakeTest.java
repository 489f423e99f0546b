package gateway;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The stand-in gateway's TLS WebSocket handshake with an nv-websocket client. */
public class GatewayHandshakeTest {
    private static String token(String claims) {
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes()) + ".sig";
    }

    private static String firstMessage(String token) throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        WebSocket socket = new WebSocketFactory().createSocket("wss://signaling.service.example")
                .addProtocol(token).addProtocol("eyJhY3Rpb24iOiJkZXZpY2VfaW5mbyJ9")
                .addListener(new WebSocketAdapter() {
                    @Override
                    public void onTextMessage(WebSocket websocket, String text) {
                        messages.add(text);
                    }
                }).connect();
        String message = messages.poll(5, TimeUnit.SECONDS);
        socket.disconnect(4000);
        return message;
    }

    @Test
    public void registersAGoodTokenAndRefusesABadOne() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        try {
            String registered = firstMessage(token("{\"identity\":\"alice\",\"exp\":" + (System.currentTimeMillis() / 1000 + 60) + "}"));
            assertEquals("registered", JsonParser.parseString(registered).getAsJsonObject().get("event").getAsString());
            assertEquals("{\"event\":\"registration_failed\"}", firstMessage(token("{\"exp\":1}")));
        } finally {
            gateway.stop();
        }
    }
}
