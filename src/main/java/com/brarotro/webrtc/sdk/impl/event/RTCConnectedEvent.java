/*
 * Holds the connection details (identity, ICE servers, API URL and log level) and turns the log
 * level string into a LogLevel value.
 */
package com.brarotro.webrtc.sdk.impl.event;

import model.IceServer;

import java.util.List;

import logging.LogLevel;

public class RTCConnectedEvent {
	private String apiUrl;
	private String identity;
	private List<IceServer> iceServers;
	private LogLevel logLevel;

	/**
	 * LogLevel.valueOf is case-sensitive and throws for null or unknown names, and the catch maps
	 * every such case to ERROR. For example, "error" in lower case yields ERROR by fallback, not
	 * by match.
	 */
	public RTCConnectedEvent(String identity, List<IceServer> iceServers, String apiUrl, String envLogLevel) {
		this.identity = identity;
		this.iceServers = iceServers;
		this.apiUrl = apiUrl;
		try {
			this.logLevel = LogLevel.valueOf(envLogLevel);
		} catch (Exception e) {
			this.logLevel = LogLevel.ERROR;
		}
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public List<IceServer> getIceServers() {
		return iceServers;
	}

	public String getIdentity() {
		return identity;
	}

	public LogLevel getLogLevel() {
		return this.logLevel;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	/**
	 * The ICE server and identity setters return this for chaining, while the URL and log level
	 * setters return void and cannot be chained.
	 */
	public RTCConnectedEvent setIceServers(List<IceServer> iceServers) {
		this.iceServers = iceServers;
		return this;
	}

	public RTCConnectedEvent setIdentity(String identity) {
		this.identity = identity;
		return this;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
