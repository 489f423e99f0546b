/*
 * Endpoint reached by phone number: the same number serves as both identifier and display
 * identifier, and its type is always PHONE.
 */
package com.brarotro.webrtc.sdk.api.application;

public class PhoneEndpoint extends Endpoint {
    private final String phoneNumber;

    public PhoneEndpoint(String phoneNumber) {
        super(EndpointType.PHONE);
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
