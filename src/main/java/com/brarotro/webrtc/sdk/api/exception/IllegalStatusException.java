package com.brarotro.webrtc.sdk.api.exception;

/**
 * Thrown when the SDK is not in a state to start the request, for instance a call is already in
 * progress or the token is invalid.
 */
public class IllegalStatusException extends Exception {
    public IllegalStatusException(String message) {
        super(message);
    }
}
