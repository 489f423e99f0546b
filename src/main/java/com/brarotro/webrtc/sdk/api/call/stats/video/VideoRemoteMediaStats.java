/*
 * Holds received-video figures on top of the inherited RemoteMediaStats fields: frame size, frames
 * received, decoded and dropped, NACK, FIR and PLI counts, a QP sum and average, and a freeze
 * count and total freeze duration. Each setter stores its value unchecked and no field is derived
 * from another, so a caller filling the object keeps related values such as qpSum and averageQP in
 * step.
 */
package com.brarotro.webrtc.sdk.api.call.stats.video;

import com.brarotro.webrtc.sdk.api.call.stats.RemoteMediaStats;

public class VideoRemoteMediaStats extends RemoteMediaStats {

    private long frameWidth;
    private long frameHeight;
    private long framesReceived;
    private long framesDecoded;
    private long framesDropped;
    private long nackCount;
    private long firCount;
    private long pliCount;
    /**
     * Transient, so Java serialization leaves it out and a deserialized instance holds 0 here,
     * though toString still includes it.
     */
    private transient long qpSum;
    /**
     * Not computed from qpSum or framesDecoded in this class; it reads 0 until setAverageQP is
     * called.
     */
    private long averageQP;
    private long freezeCount;
    /**
     * No unit is applied or checked here; the value is kept exactly as passed to
     * setTotalFreezesDuration.
     */
    private long totalFreezesDuration;

    public long getAverageQP() {
        return averageQP;
    }

    public long getFirCount() {
        return firCount;
    }

    public long getFrameHeight() {
        return frameHeight;
    }

    public long getFrameWidth() {
        return frameWidth;
    }

    public long getFramesDecoded() {
        return framesDecoded;
    }

    public long getFramesDropped() {
        return framesDropped;
    }

    public long getFramesReceived() {
        return framesReceived;
    }

    public long getFreezeCount() {
        return freezeCount;
    }

    public long getNackCount() {
        return nackCount;
    }

    public long getPliCount() {
        return pliCount;
    }

    public long getQpSum() {
        return qpSum;
    }

    public long getTotalFreezesDuration() {
        return totalFreezesDuration;
    }

    public void setAverageQP(long averageQP) {
        this.averageQP = averageQP;
    }

    public void setFirCount(long firCount) {
        this.firCount = firCount;
    }

    public void setFrameHeight(long frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameWidth(long frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFramesDecoded(long framesDecoded) {
        this.framesDecoded = framesDecoded;
    }

    public void setFramesDropped(long framesDropped) {
        this.framesDropped = framesDropped;
    }

    public void setFramesReceived(long framesReceived) {
        this.framesReceived = framesReceived;
    }

    public void setFreezeCount(long freezeCount) {
        this.freezeCount = freezeCount;
    }

    public void setNackCount(long nackCount) {
        this.nackCount = nackCount;
    }

    public void setPliCount(long pliCount) {
        this.pliCount = pliCount;
    }

    public void setQpSum(long qpSum) {
        this.qpSum = qpSum;
    }

    public void setTotalFreezesDuration(long totalFreezesDuration) {
        this.totalFreezesDuration = totalFreezesDuration;
    }

    @Override
    public String toString() {
        // Covers only the fields declared in this class; inherited RemoteMediaStats fields are not
        // printed.
        return "VideoRemoteMediaStats{" +
                "frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                ", framesReceived=" + framesReceived +
                ", framesDecoded=" + framesDecoded +
                ", framesDropped=" + framesDropped +
                ", nackCount=" + nackCount +
                ", firCount=" + firCount +
                ", pliCount=" + pliCount +
                ", qpSum=" + qpSum +
                ", averageQP=" + averageQP +
                ", freezeCount=" + freezeCount +
                ", totalFreezesDuration=" + totalFreezesDuration +
                '}';
    }
}
