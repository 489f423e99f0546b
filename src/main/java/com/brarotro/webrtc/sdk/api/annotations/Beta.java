package com.brarotro.webrtc.sdk.api.annotations;

/**
 * Marks a public method whose behaviour may still change.
 */
public @interface Beta {
}
