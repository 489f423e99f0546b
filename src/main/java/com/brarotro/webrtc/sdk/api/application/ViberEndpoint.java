/*
 * Endpoint reached by phone number over Viber and typed VIBER, where identifier and display
 * identifier both return the number given to the constructor.
 */
package com.brarotro.webrtc.sdk.api.application;

public class ViberEndpoint extends Endpoint {
    private final String phoneNumber;

    public ViberEndpoint(String phoneNumber) {
        super(EndpointType.VIBER);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String displayIdentifier() {
        return phoneNumber;
    }

    @Override
    public String identifier() {
        return phoneNumber;
    }
}
