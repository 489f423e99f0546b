/*
 * Holds received-audio figures on top of the fields inherited from RemoteMediaStats: counts of
 * concealed samples and concealment events, and a jitter value, each a plain field stored and
 * returned without checks or conversion.
 */
package com.brarotro.webrtc.sdk.api.call.stats.audio;

import com.brarotro.webrtc.sdk.api.call.stats.RemoteMediaStats;

public class AudioRemoteMediaStats extends RemoteMediaStats {

    private long concealedSamples;
    private long concealmentEvents;
    /**
     * Stored as an int, unlike the long counters, so a caller holding a wider value must narrow it
     * before calling setJitter.
     */
    private int jitter;

    public long getConcealedSamples() {
        return concealedSamples;
    }

    public long getConcealmentEvents() {
        return concealmentEvents;
    }

    public int getJitter() {
        return jitter;
    }

    public void setConcealedSamples(long concealedSamples) {
        this.concealedSamples = concealedSamples;
    }

    public void setConcealmentEvents(long concealmentEvents) {
        this.concealmentEvents = concealmentEvents;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    @Override
    public String toString() {
        // Prints only the three fields declared here; the inherited RemoteMediaStats fields are
        // not included.
        return "AudioRemoteMediaStats{" +
                "jitter=" + jitter +
                ", concealedSamples=" + concealedSamples +
                ", concealmentEvents=" + concealmentEvents +
                '}';
    }
}
