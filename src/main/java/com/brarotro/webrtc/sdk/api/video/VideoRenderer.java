/*
 * A SurfaceViewRenderer whose no-argument init binds it to the shared EGL context from
 * WebRtcFactory.
 */
package com.brarotro.webrtc.sdk.api.video;

import android.content.Context;
import android.util.AttributeSet;

import app.webrtc2.WebRtcFactory;

import org.webrtc.SurfaceViewRenderer;

public class VideoRenderer extends SurfaceViewRenderer {
    public VideoRenderer(Context context) {
        super(context);
    }

    public VideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        // Null means no renderer events callback is registered.
        init(WebRtcFactory.getEglBaseContext(), null);
    }
}
