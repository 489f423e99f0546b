/*
 * Base for the addresses of call participants: each subclass fixes its EndpointType and supplies
 * an identifier plus a display form of it.
 */
package com.brarotro.webrtc.sdk.api.application;

abstract public class Endpoint {
    private final EndpointType type;

    protected Endpoint(EndpointType type) {this.type = type;}
    abstract public String displayIdentifier();
    abstract public String identifier();

    public EndpointType getType() {
        return this.type;
    }
}
