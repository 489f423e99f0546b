// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

import android.content.Context;

/** Enumerates one back and one front camera (names in the engine's Camera1 format). */
public class Camera1Enumerator implements CameraEnumerator {
    private static final String[] DEVICE_NAMES = {
            "Camera 0, Facing back, Orientation 90",
            "Camera 1, Facing front, Orientation 270"};

    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("Facing front");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler);
    }

    /** A camera capturer: it is initialized, started with a format, stopped and disposed. */
    private static final class Camera1Capturer implements CameraVideoCapturer {
        private final String deviceName;
        private final CameraEventsHandler eventsHandler;
        private CapturerObserver capturerObserver;
        private boolean capturing;
        private boolean disposed;
        private int width;
        private int height;
        private int framerate;

        Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.capturerObserver = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            capturing = !disposed;
        }

        @Override
        public synchronized void stopCapture() {
            capturing = false;
        }

        @Override
        public synchronized void dispose() {
            capturing = false;
            disposed = true;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
