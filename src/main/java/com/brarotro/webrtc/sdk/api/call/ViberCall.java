/*
 * Viber-call view of BasicCall, with its own event listener type and a typed accessor for its
 * options.
 */
package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.ViberCallOptions;
import com.brarotro.webrtc.sdk.api.event.ViberCallEventListener;

public interface ViberCall extends BasicCall {
    void setEventListener(ViberCallEventListener listener);
    ViberCallEventListener getEventListener();
    /**
     * Casts options() to ViberCallOptions, passing null through and throwing ClassCastException if
     * the call holds another options type.
     */
    default ViberCallOptions viberCallOptions() { return (ViberCallOptions) options(); }
    @Override
    BasicCallOptions options();
}
