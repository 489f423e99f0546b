package events;

import app.webrtc.MosScore;

public class MosEvent {
    private final MosScore statistics;

    public MosEvent(MosScore statistics) {
        this.statistics = statistics;
    }

    public MosScore getStatistics() {
        return statistics;
    }
}
