/*
 * A mutable snapshot of call statistics. It holds totals, round-trip time, a MOS value and nested
 * audio and video stats, all filled through setters after construction. toMap builds a HashMap of
 * these values keyed by field name, adding video stats only when the call was marked as video, and
 * toString prints that map.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

import com.brarotro.webrtc.sdk.api.call.stats.audio.AudioMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.video.VideoMediaStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a statistics for a service call session.
 */
public class CallStats {

    /**
     * Starts as a fresh AudioMediaStats, so getAudio is non-null until setAudio is given null.
     */
    private AudioMediaStats audio = new AudioMediaStats();
    private long availableOutgoingBitrate;
    private long bytesReceived;
    private long bytesSent;
    private int currentRoundTripTime;
    private double mos;
    /**
     * Stamped in epoch milliseconds when the object is built, and setTimestamp can overwrite it.
     */
    private long timestamp = System.currentTimeMillis();
    private VideoMediaStats video = new VideoMediaStats();
    /**
     * Set only by the constructor, with no setter, and it decides whether toMap includes the video
     * entry.
     */
    private boolean isVideo;

    public CallStats(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public AudioMediaStats getAudio() {
        return audio;
    }

    public long getAvailableOutgoingBitrate() {
        return availableOutgoingBitrate;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public int getCurrentRoundTripTime() {
        return currentRoundTripTime;
    }

    public double getMos() {
        return mos;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public VideoMediaStats getVideo() {
        return video;
    }

    public void setAudio(AudioMediaStats audio) {
        this.audio = audio;
    }

    public void setAvailableOutgoingBitrate(long availableOutgoingBitrate) {
        this.availableOutgoingBitrate = availableOutgoingBitrate;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setCurrentRoundTripTime(int currentRoundTripTime) {
        this.currentRoundTripTime = currentRoundTripTime;
    }

    public void setMos(double mos) {
        this.mos = mos;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideo(VideoMediaStats video) {
        this.video = video;
    }

    /**
     * Primitive fields are autoboxed, so bytesSent becomes a Long, currentRoundTripTime an Integer
     * and mos a Double. The audio and video objects go into the map by reference.
     */
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("bytesSent", bytesSent);
        map.put("bytesReceived", bytesReceived);
        map.put("currentRoundTripTime", currentRoundTripTime);
        map.put("availableOutgoingBitrate", availableOutgoingBitrate);
        map.put("mos", mos);
        map.put("audio", audio);
        // For an audio-only call (isVideo false) the map has no video key, even though video stats
        // still exist and can be set.
        if(isVideo){
            map.put("video", video);
        }
        map.put("timestamp", timestamp);

        return map;
    }

    @Override
    public String toString() {
        // Entry order follows the HashMap rather than the order the puts were made.
        return toMap().toString();
    }
}
