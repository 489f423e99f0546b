/*
 * Returns a Viber call's options typed as BasicCallOptions via viberCallOptions(), so the same
 * cast applies.
 */
package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;

public final class ViberCallBasicOptions {
    public static BasicCallOptions basicOptions(ViberCall call) {
        return call.viberCallOptions();
    }
}
