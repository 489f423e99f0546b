package com.brarotro.webrtc.sdk.impl.gateway;

import config.ServerConfig;

import util.webrtc.JwtToken;

/**
 * Websocket connection to the signaling gateway.
 */
public interface Gateway {

    /**
     * Establish websocket connection with Gateway.
     *
     * @param token value of jwtToken use during communication with gateway
     */
    void connect(JwtToken token);

    /**
     * Connects and disconnects again if the connection is still pending after a timeout.
     */
    void connectWithTimeout(JwtToken token);

    /**
     * Connection with Gateway will be terminated.
     */
    void disconnect();

    /**
     * Settings received from the gateway once connected; they stay unset before the first
     * connected event.
     */
    ServerConfig getConfig();

    /**
     * @return jwtToken
     */
    String getToken();

    /**
     * @return true when connected or reconnected to Gateway
     */
    boolean isConnected();

    /**
     * Send message to the Gateway
     */
    void sendMessage(String message);

}
