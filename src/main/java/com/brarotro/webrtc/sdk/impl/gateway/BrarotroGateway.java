/*
 * Manages one WebSocket connection to a signaling gateway and tracks its state as OFFLINE,
 * CONNECTING, RECONNECTING or CONNECTED. connect opens the socket in the background and
 * authenticates with the JWT and an encoded device description, both passed as subprotocols.
 * Socket traffic goes to a GatewaySocketListener. The state advances through connected,
 * reconnected and disconnected events that this object receives from the EventBus it also posts
 * to. connectWithTimeout adds a timer that drops a connection still pending after five seconds.
 */
package com.brarotro.webrtc.sdk.impl.gateway;

import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.CONNECTED;
import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.CONNECTING;
import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.OFFLINE;
import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.RECONNECTING;
import static java.lang.String.format;
import static logging.Logger.getLogger;

import android.util.Base64;

import com.brarotro.webrtc.sdk.impl.event.RTCConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectedEvent;

import app.call.signaling.GatewaySocketListener;
import app.call.signaling.SignalingJson;

import config.ServerConfig;

import util.webrtc.JwtToken;
import util.webrtc.TaskRunner;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

import com.neovisionaries.ws.client.WebSocketState;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrarotroGateway implements Gateway {

    private static final Logger LOGGER = getLogger(BrarotroGateway.class.getName());
    public static final int CALL_CONNECT_TIMEOUT = 5000;

    private final EventBus eventBus;
    private final GatewaySocketListener socketHandler;
    private final ServerConfig gatewayConfig = new ServerConfig();

    private String token;
    /**
     * encodeDeviceInfo briefly stores the raw JSON here, and this initializer then overwrites the
     * field with the Base64 form that it returns.
     */
    private String deviceInfo = encodeDeviceInfo();
    /**
     * Volatile because caller threads, event handlers and the timer thread all read and write it
     * without locking.
     */
    private volatile BrarotroGatewayStatus status = OFFLINE;
    private WebSocket webSocket;

    public BrarotroGateway(EventBus eventSink) {
        socketHandler = new GatewaySocketListener(this, eventSink);
        eventBus = eventSink;
        eventBus.register(this);
    }

    private void connectSocket(JwtToken jwtToken) throws IOException, WebSocketException {
        // 7000 is the connect timeout in milliseconds; each call creates a new socket that
        // replaces the field.
        webSocket = new WebSocketFactory().createSocket(String.format("wss://%s", jwtToken.getHost()), 7000);
        webSocket.addListener(socketHandler);
        webSocket.addProtocol(jwtToken.getSerializedToken());
        webSocket.addProtocol(deviceInfo);
        webSocket.connect();
    }

    private String encodeDeviceInfo() {
        deviceInfo = SignalingJson.buildDeviceInfo();
        // NO_PADDING and NO_WRAP leave out trailing '=' characters and line breaks, so the value
        // stays on one header line.
        return Base64.encodeToString(deviceInfo.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private void scheduleConnectionCheck() {
        // Each call starts a new Timer thread. After CALL_CONNECT_TIMEOUT ms it disconnects only
        // if the state is still CONNECTING or RECONNECTING.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (isConnecting()) {
                    disconnect();
                }
            }
        }, CALL_CONNECT_TIMEOUT);
    }

    @Override
    public void connect(JwtToken jwtToken) {
        // The token is stored before the state check, so a rejected call still changes what
        // getToken returns.
        token = jwtToken.getToken();

        if (!status.equals(OFFLINE)) {
            LOGGER.warn("Gateway is not offline.");
            return;
        }

        // The state becomes CONNECTING before the task starts, so a second connect issued
        // meanwhile is rejected. A failure posts a disconnected event, and onRTCDisconnectedEvent
        // turns that back into OFFLINE so connect can be tried again.
        status = CONNECTING;
        TaskRunner.runParallel(() -> {
            try {
                connectSocket(jwtToken);
            } catch (Exception e) {
                LOGGER.error(format("[PORTUNUS] Connection error: %s", e.getMessage()));
                eventBus.post(new RTCDisconnectedEvent(e.getMessage()));
            }
        });
    }

    @Override
    public void connectWithTimeout(JwtToken jwtToken) {
        connect(jwtToken);
        scheduleConnectionCheck();
    }

    @Override
    public void disconnect() {
        // The state becomes OFFLINE at once, while closing the socket with close code 4000 happens
        // on a background task.
        status = OFFLINE;
        TaskRunner.runParallel(() -> webSocket.disconnect(4000));
    }

    @Override
    public ServerConfig getConfig() {
        return gatewayConfig;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isConnected() {
        return CONNECTED.equals(status);
    }

    public boolean isConnecting() {
        return CONNECTING.equals(status) || RECONNECTING.equals(status);
    }

    @Subscribe
    public void onRTCConnectedEvent(RTCConnectedEvent event) {
        LOGGER.info(format("[BRAROTRO GW] Received %s", event));
        gatewayConfig.setIceServers(event.getIceServers());
        gatewayConfig.setApiUrl(event.getApiUrl());
        gatewayConfig.setLogLevel(event.getLogLevel());
        // CONNECTED is set only after the config fields are filled, so a caller that sees
        // isConnected() return true finds them populated.
        status = CONNECTED;
    }

    @Subscribe
    public void onRTCDisconnectedEvent(RTCDisconnectedEvent event) {
        LOGGER.info(format("[BRAROTRO GW] Received %s", event));
        status = OFFLINE;
    }

    @Subscribe
    public void onRTCReconnectedEvent(RTCReconnectedEvent event) {
        LOGGER.info(format("[BRAROTRO GW] Received %s", event));
        status = CONNECTED;
    }

    /**
     * Unlike connect, this blocks the calling thread and builds the new socket with recreate()
     * from the previous one's settings; only the reconnected event sets CONNECTED again.
     */
    public void reconnect() throws IOException, WebSocketException {
        status = RECONNECTING;
        webSocket = webSocket.recreate();
        webSocket.connect();
    }

    @Override
    public void sendMessage(String message) {
        // Messages are sent only in the OPEN state. In any other state, including during connect
        // or reconnect, they are logged and dropped rather than queued.
        if (webSocket.getState().equals(WebSocketState.OPEN)) {
            LOGGER.info(format("[PORTUNUS] Sending message: %s", message));
            webSocket.sendText(message);
        } else {
            LOGGER.warn(format("[PORTUNUS] Socket is not opened, could not send message: %s", message));
        }
    }

}
