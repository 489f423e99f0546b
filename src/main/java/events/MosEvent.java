/*
 * Wraps one MosScore, fixed at construction and returned unchanged.
 */
package events;

import app.webrtc.MosScore;

public class MosEvent {
    private final MosScore mosScore;

    public MosEvent(MosScore mosScore) {
        this.mosScore = mosScore;
    }

    public MosScore getMosScore() {
        return mosScore;
    }
}
