/*
 * Endpoint addressed by a SIP username and typed SIP, which returns that one username as both
 * identifier and display identifier.
 */
package com.brarotro.webrtc.sdk.api.application;

public class SipEndpoint extends Endpoint {
    private final String username;

    public SipEndpoint(String username) {
        super(EndpointType.SIP);
        this.username = username;
    }

    @Override
    public String displayIdentifier() {
        return this.username;
    }

    @Override
    public String identifier() {
        return this.username;
    }
}
