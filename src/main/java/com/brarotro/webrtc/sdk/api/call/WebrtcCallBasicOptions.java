/*
 * Returns a WebRTC call's options as BasicCallOptions through webrtcCallOptions(), and so inherits
 * its cast to WebrtcCallOptions.
 */
package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.BasicCallOptions;

public final class WebrtcCallBasicOptions {
    public static BasicCallOptions basicOptions(WebrtcCall call) {
        return call.webrtcCallOptions();
    }
}
