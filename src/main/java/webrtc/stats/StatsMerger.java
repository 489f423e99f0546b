/*
 * A static utility: merge builds a new CallStats from two snapshots, filling the top-level fields,
 * then audio, then optionally video, through private helpers. The video helpers call the shared
 * local and remote helpers before adding frame fields. Only getters are called on the inputs. The
 * older snapshot must come first, or every difference turns negative.
 */
package webrtc.stats;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.LocalMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.RemoteMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.audio.AudioRemoteMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.video.VideoLocalMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.video.VideoRemoteMediaStats;

/**
 * Merges two consecutive raw samples into the stats of the interval between them. Counters that
 * WebRTC accumulates over the call become the difference of the two samples. Round-trip time,
 * bitrate, jitter, frame sizes, codecs, averages and the quality limitation reason are taken from
 * the current sample. Video is merged only when video is true.
 */
public class StatsMerger {

    /**
     * Throws, so even a reflective call to this private constructor cannot create an instance.
     */
    private StatsMerger() {
        throw new IllegalStateException("Cannot instantiate StatsMerger class");
    }

    /**
     * Example: bytesSent of 1000 before and 1500 now gives 500 for the interval, while
     * currentRoundTripTime is copied from current as it stands. A counter that is lower in current
     * gives a negative result, since nothing here clamps it.
     */
    public static CallStats merge(CallStats previous, CallStats current, boolean video) {
        // Built with the same video flag, so the video section is never filled when video is
        // false.
        CallStats merged = new CallStats(video);
        // The interval takes the newer sample's time.
        merged.setTimestamp(current.getTimestamp());
        merged.setBytesSent(current.getBytesSent() - previous.getBytesSent());
        merged.setBytesReceived(current.getBytesReceived() - previous.getBytesReceived());
        // Point readings rather than totals, so the newest value stands for the whole interval.
        merged.setAvailableOutgoingBitrate(current.getAvailableOutgoingBitrate());
        merged.setCurrentRoundTripTime(current.getCurrentRoundTripTime());

        merged.getAudio().setCodec(current.getAudio().getCodec());
        // Audio goes through the same helper the video path uses, so a change to mergeLocal
        // affects both kinds of media.
        mergeLocal(merged.getAudio().getLocal(), previous.getAudio().getLocal(), current.getAudio().getLocal());
        AudioRemoteMediaStats audioRemote = merged.getAudio().getRemote();
        AudioRemoteMediaStats previousAudioRemote = previous.getAudio().getRemote();
        AudioRemoteMediaStats currentAudioRemote = current.getAudio().getRemote();
        mergeRemote(audioRemote, previousAudioRemote, currentAudioRemote);
        // These fields exist only for audio remote stats, so they are handled after mergeRemote:
        // jitter is a reading and is copied, while the concealment totals are differenced.
        audioRemote.setJitter(currentAudioRemote.getJitter());
        audioRemote.setConcealedSamples(currentAudioRemote.getConcealedSamples() - previousAudioRemote.getConcealedSamples());
        audioRemote.setConcealmentEvents(currentAudioRemote.getConcealmentEvents() - previousAudioRemote.getConcealmentEvents());

        // When video is false, the video sections of both inputs are never read, so they need not
        // be filled.
        if (video) {
            merged.getVideo().setCodec(current.getVideo().getCodec());
            mergeVideoLocal(merged.getVideo().getLocal(), previous.getVideo().getLocal(), current.getVideo().getLocal());
            mergeVideoRemote(merged.getVideo().getRemote(), previous.getVideo().getRemote(), current.getVideo().getRemote());
        }
        return merged;
    }

    /**
     * Shared by audio and video; all four sent counters become deltas, for example packetsSent of
     * 200 and then 260 gives 60.
     */
    private static void mergeLocal(LocalMediaStats merged, LocalMediaStats previous, LocalMediaStats current) {
        merged.setPacketsSent(current.getPacketsSent() - previous.getPacketsSent());
        merged.setBytesSent(current.getBytesSent() - previous.getBytesSent());
        merged.setRetransmittedPacketsSent(current.getRetransmittedPacketsSent() - previous.getRetransmittedPacketsSent());
        merged.setRetransmittedBytesSent(current.getRetransmittedBytesSent() - previous.getRetransmittedBytesSent());
    }

    /**
     * Shared by audio and video on the receiving side. Example: packetsLost of 3 and then 5 gives
     * 2 lost in the interval. Because the buffer delay and the emitted count are both differenced,
     * their ratio gives an interval average, whereas averageJitterBufferDelay is copied from
     * current.
     */
    private static void mergeRemote(RemoteMediaStats merged, RemoteMediaStats previous, RemoteMediaStats current) {
        merged.setPacketsReceived(current.getPacketsReceived() - previous.getPacketsReceived());
        merged.setPacketsLost(current.getPacketsLost() - previous.getPacketsLost());
        merged.setBytesReceived(current.getBytesReceived() - previous.getBytesReceived());
        merged.setJitterBufferDelay(current.getJitterBufferDelay() - previous.getJitterBufferDelay());
        merged.setJitterBufferEmittedCount(current.getJitterBufferEmittedCount() - previous.getJitterBufferEmittedCount());
        merged.setAverageJitterBufferDelay(current.getAverageJitterBufferDelay());
    }

    /**
     * Applies mergeLocal first for the fields shared with audio, then copies frame size and
     * differences the frame, NACK, FIR, PLI and QP counters. Because qpSum is differenced, qpSum
     * divided by framesEncoded gives the interval's average QP; averageQP is copied from current.
     */
    private static void mergeVideoLocal(VideoLocalMediaStats merged, VideoLocalMediaStats previous, VideoLocalMediaStats current) {
        mergeLocal(merged, previous, current);
        merged.setFrameWidth(current.getFrameWidth());
        merged.setFrameHeight(current.getFrameHeight());
        merged.setFramesSent(current.getFramesSent() - previous.getFramesSent());
        merged.setFramesEncoded(current.getFramesEncoded() - previous.getFramesEncoded());
        merged.setNackCount(current.getNackCount() - previous.getNackCount());
        merged.setFirCount(current.getFirCount() - previous.getFirCount());
        merged.setPliCount(current.getPliCount() - previous.getPliCount());
        merged.setQpSum(current.getQpSum() - previous.getQpSum());
        merged.setAverageQP(current.getAverageQP());
        merged.setQualityLimitationReason(current.getQualityLimitationReason());
    }

    /**
     * The receiving-side counterpart of mergeVideoLocal, which adds dropped frames and freezes.
     * totalFreezesDuration is differenced, so it holds freeze time within the interval only; for
     * example, freezeCount of 1 and then 3 gives 2 new freezes.
     */
    private static void mergeVideoRemote(VideoRemoteMediaStats merged, VideoRemoteMediaStats previous, VideoRemoteMediaStats current) {
        mergeRemote(merged, previous, current);
        merged.setFrameWidth(current.getFrameWidth());
        merged.setFrameHeight(current.getFrameHeight());
        merged.setFramesReceived(current.getFramesReceived() - previous.getFramesReceived());
        merged.setFramesDecoded(current.getFramesDecoded() - previous.getFramesDecoded());
        merged.setFramesDropped(current.getFramesDropped() - previous.getFramesDropped());
        merged.setNackCount(current.getNackCount() - previous.getNackCount());
        merged.setFirCount(current.getFirCount() - previous.getFirCount());
        merged.setPliCount(current.getPliCount() - previous.getPliCount());
        merged.setQpSum(current.getQpSum() - previous.getQpSum());
        merged.setAverageQP(current.getAverageQP());
        merged.setFreezeCount(current.getFreezeCount() - previous.getFreezeCount());
        merged.setTotalFreezesDuration(current.getTotalFreezesDuration() - previous.getTotalFreezesDuration());
    }
}
