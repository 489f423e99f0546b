package com.brarotro.webrtc.sdk.api.exception;

/**
 * Thrown when an Android permission the request needs is not granted. The message is the
 * permission name.
 */
public class MissingPermissionsException extends Exception {
    public MissingPermissionsException(String permission) {
        super(permission);
    }
}
