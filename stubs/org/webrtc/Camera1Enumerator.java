// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

/** Enumerates one back and one front camera (names in the engine's Camera1 format). */
public class Camera1Enumerator implements CameraEnumerator {
    private static final String[] DEVICE_NAMES = {
            "Camera 0, Facing back, Orientation 90",
            "Camera 1, Facing front, Orientation 270"};

    public Camera1Enumerator(boolean captureToTexture) {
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

    /** A camera capturer: no frames are made, so it only tells that it is no screencast. */
    private static final class Camera1Capturer extends ScreenCapturerAndroid implements CameraVideoCapturer {
        Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            super(null, null);
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
