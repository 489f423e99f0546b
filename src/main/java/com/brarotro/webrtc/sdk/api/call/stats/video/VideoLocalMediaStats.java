/*
 * Holds sent-video figures added to the inherited LocalMediaStats fields: frame size, frames sent
 * and encoded, NACK, FIR and PLI counts, a QP sum and average, and a quality-limitation reason.
 * Every setter stores its value as given, so nothing here keeps related counts consistent with
 * each other.
 */
package com.brarotro.webrtc.sdk.api.call.stats.video;

import com.brarotro.webrtc.sdk.api.call.stats.LocalMediaStats;

public class VideoLocalMediaStats extends LocalMediaStats {

    private long frameWidth;
    private long frameHeight;
    private long framesSent;
    private long framesEncoded;
    private long nackCount;
    private long firCount;
    private long pliCount;
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy reads 0 here while
     * averageQP survives; toString still prints it.
     */
    private transient long qpSum;
    /**
     * Kept independently of qpSum: setQpSum does not recompute it, so whoever fills this object
     * must set both.
     */
    private long averageQP;
    /**
     * Starts as null until set; toString then prints it as 'null' inside the quotes.
     */
    private String qualityLimitationReason;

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

    public long getFramesEncoded() {
        return framesEncoded;
    }

    public long getFramesSent() {
        return framesSent;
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

    public String getQualityLimitationReason() {
        return qualityLimitationReason;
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

    public void setFramesEncoded(long framesEncoded) {
        this.framesEncoded = framesEncoded;
    }

    public void setFramesSent(long framesSent) {
        this.framesSent = framesSent;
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

    public void setQualityLimitationReason(String qualityLimitationReason) {
        this.qualityLimitationReason = qualityLimitationReason;
    }

    @Override
    public String toString() {
        // Lists only fields declared here, not those inherited from LocalMediaStats.
        return "VideoLocalMediaStats{" +
                "frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                ", framesSent=" + framesSent +
                ", framesEncoded=" + framesEncoded +
                ", nackCount=" + nackCount +
                ", firCount=" + firCount +
                ", pliCount=" + pliCount +
                ", qpSum=" + qpSum +
                ", averageQP=" + averageQP +
                ", qualityLimitationReason='" + qualityLimitationReason + '\'' +
                '}';
    }
}
