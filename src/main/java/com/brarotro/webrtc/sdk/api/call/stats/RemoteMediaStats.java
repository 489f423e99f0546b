/*
 * Receiver-side counters for one media stream: packets and bytes received, packets lost, and
 * jitter buffer figures. Each value is 0 until its setter stores one, and setters do no validation
 * or derivation. toString prints the values in a fixed order.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

public class RemoteMediaStats {
    /**
     * Stored only as given, never computed here from jitterBufferDelay and
     * jitterBufferEmittedCount. Setting those to 500 and 10 leaves this at 0 unless
     * setAverageJitterBufferDelay is called.
     */
    private long averageJitterBufferDelay;
    private long bytesReceived;
    private long jitterBufferDelay;
    private long jitterBufferEmittedCount;
    /**
     * An int, unlike the long counters around it, so setPacketsLost accepts only values in int
     * range.
     */
    private int packetsLost;
    private long packetsReceived;

    public long getAverageJitterBufferDelay() {
        return averageJitterBufferDelay;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getJitterBufferDelay() {
        return jitterBufferDelay;
    }

    public long getJitterBufferEmittedCount() {
        return jitterBufferEmittedCount;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public long getPacketsReceived() {
        return packetsReceived;
    }

    public void setAverageJitterBufferDelay(long averageJitterBufferDelay) {
        this.averageJitterBufferDelay = averageJitterBufferDelay;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setJitterBufferDelay(long jitterBufferDelay) {
        this.jitterBufferDelay = jitterBufferDelay;
    }

    public void setJitterBufferEmittedCount(long jitterBufferEmittedCount) {
        this.jitterBufferEmittedCount = jitterBufferEmittedCount;
    }

    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    public void setPacketsReceived(long packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    @Override
    public String toString() {
        // Starts with packetsReceived and bytesReceived, then packetsLost and the three jitter
        // values. This differs from the field order, so a new instance prints
        // RemoteMediaStats{packetsReceived=0, bytesReceived=0, packetsLost=0, jitterBufferDelay=0,
        // jitterBufferEmittedCount=0, averageJitterBufferDelay=0}.
        return "RemoteMediaStats{" +
                "packetsReceived=" + packetsReceived +
                ", bytesReceived=" + bytesReceived +
                ", packetsLost=" + packetsLost +
                ", jitterBufferDelay=" + jitterBufferDelay +
                ", jitterBufferEmittedCount=" + jitterBufferEmittedCount +
                ", averageJitterBufferDelay=" + averageJitterBufferDelay +
                '}';
    }
}
