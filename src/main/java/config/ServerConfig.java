/*
 * Stores the server settings as plain setters and getters, and converts its own ICE server entries
 * into WebRTC PeerConnection.IceServer objects on demand.
 */
package config;

import java.util.ArrayList;
import java.util.List;

import logging.LogLevel;

import model.IceServer;

import org.webrtc.PeerConnection;

/**
 * Settings the gateway sends with "registered". The API URL is a bare host, which getHost returns.
 */
public class ServerConfig {
    /**
     * Starts empty, so getIceServers returns an empty list before any setter call; a null passed
     * to setIceServers makes getIceServers throw once it iterates.
     */
    private List<IceServer> iceServers = new ArrayList<>();
    private String apiUrl;
    /**
     * ERROR until a level is set.
     */
    private LogLevel logLevel = LogLevel.ERROR;

    public void setIceServers(List<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public String getHost() {
        return apiUrl;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Builds a new list on each call, one server per entry, in entry order. Username and password
     * are set only when non-null, so an entry without credentials keeps the builder's defaults.
     */
    public List<PeerConnection.IceServer> getIceServers() {
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        for (IceServer iceServer : iceServers) {
            PeerConnection.IceServer.Builder builder = PeerConnection.IceServer.builder(iceServer.getUrls());
            if (iceServer.getUsername() != null) {
                builder.setUsername(iceServer.getUsername());
            }
            if (iceServer.getCredential() != null) {
                builder.setPassword(iceServer.getCredential());
            }
            servers.add(builder.createIceServer());
        }
        return servers;
    }
}
