/*
 * Marks a Viber call this device placed; adds nothing to ViberCall.
 */
package com.brarotro.webrtc.sdk.api.call;

public interface OutgoingViberCall extends ViberCall {
}
