/*
 * Returns a phone call's options as BasicCallOptions by going through phoneCallOptions(), and so
 * through its cast.
 */
package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;

public final class PhoneCallBasicOptions {
    public static BasicCallOptions basicOptions(PhoneCall call) {
        return call.phoneCallOptions();
    }
}
