/*
 * Marks a call this device placed; adds nothing to Call.
 */
package com.brarotro.webrtc.sdk.api.call;

public interface OutgoingCall extends Call {
}
