/*
 * Two-valued outcome of an operation: success or error.
 */
package com.brarotro.webrtc.sdk.api;

public enum Status {
    SUCCESS,
    ERROR
}
