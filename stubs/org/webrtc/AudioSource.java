// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

/** An audio source; it only keeps the constraints it was made with. */
public class AudioSource {
    private final MediaConstraints constraints;
    private boolean disposed;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public void dispose() {
        disposed = true;
    }
}
