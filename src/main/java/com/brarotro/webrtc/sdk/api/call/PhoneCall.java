/*
 * Phone-call view of BasicCall, with a phone-specific event listener and typed access to its
 * options.
 */
package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;
import com.brarotro.webrtc.sdk.api.call.options.PhoneCallOptions;
import com.brarotro.webrtc.sdk.api.event.PhoneCallEventListener;

public interface PhoneCall extends BasicCall {
    void setEventListener(PhoneCallEventListener listener);
    PhoneCallEventListener getEventListener();
    /**
     * Casts options() to PhoneCallOptions. A null result stays null, while options of any other
     * BasicCallOptions subtype throw ClassCastException.
     */
    default PhoneCallOptions phoneCallOptions() { return (PhoneCallOptions) options(); }
    @Override
    BasicCallOptions options();
}
