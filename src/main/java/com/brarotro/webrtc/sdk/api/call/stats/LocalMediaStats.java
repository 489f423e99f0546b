/*
 * Sender-side counters for one media stream: bytes and packets sent, plus their retransmitted
 * parts. Each counter is 0 until its setter stores a value, and setters do no validation, so
 * negative values or counters that shrink are kept as given.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

public class LocalMediaStats {
    private long bytesSent;
    private long packetsSent;
    private long retransmittedBytesSent;
    private long retransmittedPacketsSent;

    public long getBytesSent() {
        return bytesSent;
    }

    public long getPacketsSent() {
        return packetsSent;
    }

    public long getRetransmittedBytesSent() {
        return retransmittedBytesSent;
    }

    public long getRetransmittedPacketsSent() {
        return retransmittedPacketsSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setPacketsSent(long packetsSent) {
        this.packetsSent = packetsSent;
    }

    public void setRetransmittedBytesSent(long retransmittedBytesSent) {
        this.retransmittedBytesSent = retransmittedBytesSent;
    }

    public void setRetransmittedPacketsSent(long retransmittedPacketsSent) {
        this.retransmittedPacketsSent = retransmittedPacketsSent;
    }

    @Override
    public String toString() {
        // Prints packetsSent before bytesSent, unlike the field order. A new instance prints
        // LocalMediaStats{packetsSent=0, bytesSent=0, retransmittedPacketsSent=0,
        // retransmittedBytesSent=0}.
        return "LocalMediaStats{" +
                "packetsSent=" + packetsSent +
                ", bytesSent=" + bytesSent +
                ", retransmittedPacketsSent=" + retransmittedPacketsSent +
                ", retransmittedBytesSent=" + retransmittedBytesSent +
                '}';
    }
}
