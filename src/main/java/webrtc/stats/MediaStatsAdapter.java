/*
 * Copies a WebRTC stats report into a CallStats in three passes over the same collection. The
 * first pass routes each entry by type and kind into the audio or video, local or remote part. It
 * also records the codec ids of inbound streams and the selected candidate pair id of the
 * transport. Those ids point at other entries that can appear anywhere in the collection, so the
 * second pass resolves the codecs and a final scan fills transport-wide counters from the
 * candidate pair.
 */
package webrtc.stats;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.LocalMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.RemoteMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.audio.AudioRemoteMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.video.VideoLocalMediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.video.VideoRemoteMediaStats;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

import org.webrtc.RTCStats;

public class MediaStatsAdapter {

    private static final Logger LOG = Logger.getLogger(MediaStatsAdapter.class.getName());

    /**
     * Throws even when reached through reflection; the class only offers static methods.
     */
    private MediaStatsAdapter() {
        throw new IllegalStateException("Cannot instantiate MediaStatsAdapter class");
    }

    /**
     * Entries are written in collection order. When two entries map to the same field, such as two
     * inbound audio streams, the later one wins, including its codec id.
     */
    public static void populateStats(CallStats stats, Collection<RTCStats> rtcStats) {
        String selectedCandidatePairId = null;
        String audioCodecId = null;
        String videoCodecId = null;

        for (RTCStats stat : rtcStats) {
            // Null when the entry has no kind member. The transport branch does not use it, and
            // the routing helpers treat null as video.
            String kind = getKind(stat.getMembers());
            switch (stat.getType()) {
                case "inbound-rtp":
                    // Codec ids are taken from inbound streams only, so the codec names describe
                    // what is received.
                    if ("audio".equals(kind)) {
                        audioCodecId = (String) stat.getMembers().get("codecId");
                    } else if ("video".equals(kind)) {
                        videoCodecId = (String) stat.getMembers().get("codecId");
                    }
                    populateRemoteInbound(stats, stat, kind);
                    break;
                case "outbound-rtp":
                    populateOutbound(stats, stat, kind);
                    break;
                case "transport":
                    // A later transport entry replaces an earlier id, so only the last transport's
                    // pair is used.
                    selectedCandidatePairId = (String) stat.getMembers().get("selectedCandidatePairId");
                    break;
                case "track":
                    populateTrack(stats, stat, kind);
                    break;
                default:
                    // Entries of other types are only logged here; the later passes still match
                    // them by id, which is how codec and candidate-pair data are read.
                    LOG.log(String.format("[MediaStatsAdapter] Received RTC stats type %s", stat.getType()));
            }
        }

        for (RTCStats stat : rtcStats) {
            if (audioCodecId != null && audioCodecId.equals(stat.getId())) {
                populateAudioCodec(stats, stat);
            }
            if (videoCodecId != null && videoCodecId.equals(stat.getId())) {
                populateVideoCodec(stats, stat);
            }
        }

        // With no transport entry, or one without a selected pair, the byte totals and round-trip
        // time stay as they were.
        if (selectedCandidatePairId != null) {
            populateTransport(stats, rtcStats, selectedCandidatePairId);
        }
    }

    private static void populateAudioCodec(CallStats stats, RTCStats rtcStats) {
        String codec = (String) rtcStats.getMembers().get("mimeType");
        if (codec != null) {
            // Lower-casing before stripping lets "AUDIO/OPUS" and "audio/opus" both become "opus";
            // the default locale governs the case change.
            codec = codec.toLowerCase(Locale.getDefault()).replace("audio/", "");
            stats.getAudio().setCodec(codec);
        }
    }

    /**
     * Fills the audio-only receive metrics, jitter in milliseconds and concealment counts; each is
     * skipped when absent.
     */
    private static void populateAudioRemote(AudioRemoteMediaStats audioRemote, RTCStats stat) {
        // jitter is in seconds, transform to millis
        Double jitter = (Double) stat.getMembers().get("jitter");
        if (jitter != null) {
            // A jitter of 0.0235 s becomes 23 ms; the cast drops the fraction.
            audioRemote.setJitter((int) (1000 * jitter));
        }

        BigInteger concealedSamples = (BigInteger) stat.getMembers().get("concealedSamples");
        if (concealedSamples != null) {
            // longValue keeps the low 64 bits of the BigInteger.
            audioRemote.setConcealedSamples(concealedSamples.longValue());
        }

        BigInteger audioConcealmentEvents = (BigInteger) stat.getMembers().get("concealmentEvents");
        if (audioConcealmentEvents != null) {
            audioRemote.setConcealmentEvents(audioConcealmentEvents.longValue());
        }
    }

    /**
     * Shared by received audio and video tracks; fills the total delay, the emission count and
     * their average.
     */
    private static void populateRemoteJitterBuffer(RemoteMediaStats audioRemote, RTCStats stat) {
        Double jitterBuffer = (Double) stat.getMembers().get("jitterBufferDelay");
        if (jitterBuffer != null) {
            // The stored total keeps whole seconds only, so 96.7 becomes 96, while the average
            // below uses the unrounded value.
            audioRemote.setJitterBufferDelay(jitterBuffer.longValue());
        }
        BigInteger jitterBufferEmittedCount = (BigInteger) stat.getMembers().get("jitterBufferEmittedCount");
        if (jitterBufferEmittedCount != null) {
            audioRemote.setJitterBufferEmittedCount(jitterBufferEmittedCount.longValue());
        }

        if (jitterBuffer != null) {
            // The delay is in seconds, the average in milliseconds, truncated: 96 s over 1920
            // emissions gives 50 ms. A zero or missing count skips the average instead of dividing by
            // zero.
            if (jitterBufferEmittedCount != null && jitterBufferEmittedCount.intValue() > 0) {
                audioRemote.setAverageJitterBufferDelay((long) (1000 * jitterBuffer / jitterBufferEmittedCount.longValue()));
            }
        }

    }

    /**
     * Shared by audio and video outbound entries. packetsSent is passed on as read; the byte and
     * retransmission counters are set only when present.
     */
    private static void populateLocalSent(LocalMediaStats audio, RTCStats stat) {
        audio.setPacketsSent((Long) stat.getMembers().get("packetsSent"));
        BigInteger audioRetransmittedBytesSent = (BigInteger) stat.getMembers().get("retransmittedBytesSent");
        if (audioRetransmittedBytesSent != null) {
            audio.setRetransmittedBytesSent(audioRetransmittedBytesSent.longValue());
        }
        BigInteger audioRetransmittedPacketsSent = (BigInteger) stat.getMembers().get("retransmittedPacketsSent");
        if (audioRetransmittedPacketsSent != null) {
            audio.setRetransmittedPacketsSent(audioRetransmittedPacketsSent.longValue());
        }
        BigInteger audioBytesSent = (BigInteger) stat.getMembers().get("bytesSent");
        if (audioBytesSent != null) {
            audio.setBytesSent(audioBytesSent.longValue());
        }
    }

    /**
     * Shared by audio and video inbound entries.
     */
    private static void populateRemoteReceived(RemoteMediaStats audioRemote, RTCStats stat) {
        Map<String, Object> audioMembers = stat.getMembers();
        audioRemote.setPacketsReceived((Long) audioMembers.get("packetsReceived"));
        // packetsLost is read as Integer while the other counters here are Long or BigInteger;
        // each cast must match the type the report stores.
        audioRemote.setPacketsLost((Integer) audioMembers.get("packetsLost"));

        BigInteger audioBytesReceived = (BigInteger) audioMembers.get("bytesReceived");
        if (audioBytesReceived != null) {
            audioRemote.setBytesReceived(audioBytesReceived.longValue());
        }
    }

    /**
     * Any kind other than "audio", null included, is treated as video, which also gets decoder
     * counters.
     */
    private static void populateRemoteInbound(CallStats stats, RTCStats stat, String kind) {
        if ("audio".equals(kind)) {
            AudioRemoteMediaStats audioRemote = stats.getAudio().getRemote();
            populateRemoteReceived(audioRemote, stat);
            populateAudioRemote(audioRemote, stat);
        } else {
            VideoRemoteMediaStats videoRemote = stats.getVideo().getRemote();
            populateRemoteReceived(videoRemote, stat);
            populateRemoteVideoDecoding(videoRemote, stat);
        }
    }

    /**
     * Video outbound entries feed both the sent counters shared with audio and the encoder
     * counters.
     */
    private static void populateOutbound(CallStats stats, RTCStats stat, String kind) {
        if ("audio".equals(kind)) {
            populateLocalSent(stats.getAudio().getLocal(), stat);
        } else {
            populateLocalSent(stats.getVideo().getLocal(), stat);
            populateLocalVideoEncoding(stats.getVideo().getLocal(), stat);
        }
    }

    private static void populateTransport(CallStats stats, Collection<RTCStats> rtcStats, String selectedCandidatePairId) {
        for (RTCStats stat : rtcStats) {
            // Stops at the first entry with the matching id; if none matches, nothing is written.
            if (stat.getId().equals(selectedCandidatePairId)) {
                populateTransportStats(stats, stat);
                break;
            }
        }
    }

    private static void populateTrack(CallStats stats, RTCStats stat, String kind) {
        // Only a true remoteSource marks a received track, and null counts as local. Local audio
        // tracks are ignored; local video tracks fill frame size and frames sent.
        Boolean remoteSource = (Boolean) stat.getMembers().get("remoteSource");
        if ("audio".equals(kind)) {
            if (remoteSource != null && remoteSource) {
                populateRemoteJitterBuffer(stats.getAudio().getRemote(), stat);
            }
        } else {
            if (remoteSource != null && remoteSource) {
                populateRemoteJitterBuffer(stats.getVideo().getRemote(), stat);
                populateRemoteVideoTrack(stats.getVideo().getRemote(), stat);
            } else {
                populateLocalVideoTrack(stats.getVideo().getLocal(), stat);
            }
        }
    }

    /**
     * Fed only by video track entries whose remoteSource is not true.
     */
    private static void populateLocalVideoTrack(VideoLocalMediaStats local, RTCStats stat) {
        Map<String, Object> members = stat.getMembers();

        // Each member is copied only when present, so a missing value leaves the earlier setting
        // in place.
        Long trackFrameWidth = (Long) members.get("frameWidth");
        if (trackFrameWidth != null) {
            local.setFrameWidth(trackFrameWidth);
        }

        Long trackFrameHeight = (Long) members.get("frameHeight");
        if (trackFrameHeight != null) {
            local.setFrameHeight(trackFrameHeight);
        }

        Long trackFramesSent = (Long) members.get("framesSent");
        if (trackFramesSent != null) {
            local.setFramesSent(trackFramesSent);
        }
    }

    /**
     * Fed by video track entries marked remoteSource, after the jitter buffer figures.
     */
    private static void populateRemoteVideoTrack(VideoRemoteMediaStats remote, RTCStats stat) {
        Map<String, Object> members = stat.getMembers();
        Long trackFrameWidth = (Long) members.get("frameWidth");
        if (trackFrameWidth != null) {
            remote.setFrameWidth(trackFrameWidth);
        }
        Long trackFrameHeight = (Long) members.get("frameHeight");
        if (trackFrameHeight != null) {
            remote.setFrameHeight(trackFrameHeight);
        }
        Long trackFramesReceived = (Long) members.get("framesReceived");
        if (trackFramesReceived != null) {
            remote.setFramesReceived(trackFramesReceived);
        }
        Long trackFramesDropped = (Long) members.get("framesDropped");
        if (trackFramesDropped != null) {
            remote.setFramesDropped(trackFramesDropped);
        }

        Long freezeCount = (Long) members.get("freezeCount");
        if (freezeCount != null) {
            remote.setFreezeCount(freezeCount);
        }

        Double totalFreezesDuration = (Double) members.get("totalFreezesDuration");
        if (totalFreezesDuration != null) {
            // The fractional part of the freeze duration is dropped: 2.9 becomes 2.
            remote.setTotalFreezesDuration(totalFreezesDuration.longValue());
        }
    }

    private static void populateTransportStats(CallStats stats, RTCStats rtcStats) {
        Map<String, Object> transportMembers = rtcStats.getMembers();
        // These counters come from the candidate-pair entry that the transport selected, not from
        // the transport entry itself.
        BigInteger bytesReceived = (BigInteger) transportMembers.get("bytesReceived");
        if (bytesReceived != null) {
            stats.setBytesReceived(bytesReceived.longValue());
        }

        BigInteger bytesSent = (BigInteger) transportMembers.get("bytesSent");
        if (bytesSent != null) {
            stats.setBytesSent(bytesSent.longValue());
        }

        Double availableOutgoingBitrate = (Double) transportMembers.get("availableOutgoingBitrate");
        if (availableOutgoingBitrate != null) {
            // The fraction is dropped: 1250000.7 becomes 1250000.
            stats.setAvailableOutgoingBitrate(availableOutgoingBitrate.longValue());
        }

        // convert to milliseconds
        Double currentRoundTripTime = (Double) transportMembers.get("currentRoundTripTime");
        if (currentRoundTripTime != null) {
            // A round-trip time of 0.1234 s is stored as 123 ms.
            stats.setCurrentRoundTripTime((int) (currentRoundTripTime * 1000));
        }
    }

    private static void populateVideoCodec(CallStats stats, RTCStats rtcStats) {
        String codec = (String) rtcStats.getMembers().get("mimeType");
        if (codec != null) {
            // Same normalization as for audio: "video/VP8" becomes "vp8".
            codec = codec.toLowerCase(Locale.getDefault()).replace("video/", "");
            stats.getVideo().setCodec(codec);
        }
    }

    /**
     * Fills encoder counters for outbound video; they come from the outbound-rtp entry, not the
     * track.
     */
    private static void populateLocalVideoEncoding(VideoLocalMediaStats videoLocal, RTCStats stat) {
        Map<String, Object> video = stat.getMembers();

        // framesEncoded, held in frameSent, is also the divisor for the average QP below.
        Long frameSent = (Long) video.get("framesEncoded");
        if (frameSent != null) {
            videoLocal.setFramesEncoded(frameSent);
        }
        Long nackCount = (Long) video.get("nackCount");
        if (nackCount != null) {
            videoLocal.setNackCount(nackCount);
        }

        // firCount and pliCount are copied as reported; no rate is derived from them.
        Long firCount = (Long) video.get("firCount");
        if (firCount != null) {
            videoLocal.setFirCount(firCount);
        }

        Long pliCount = (Long) video.get("pliCount");
        if (pliCount != null) {
            videoLocal.setPliCount(pliCount);
        }

        BigInteger qpSum = (BigInteger) video.get("qpSum");
        if (qpSum != null) {
            videoLocal.setQpSum(qpSum.longValue());
        }

        if (qpSum != null && frameSent != null && frameSent > 0) {
            // Integer division: a qpSum of 4500 over 200 encoded frames gives 22, not 22.5. No
            // average is set without frames.
            videoLocal.setAverageQP(qpSum.longValue() / frameSent);
        }

        String qualityLimitationReason = (String) video.get("qualityLimitationReason");
        if (qualityLimitationReason != null) {
            videoLocal.setQualityLimitationReason(qualityLimitationReason);
        }
    }

    /**
     * Decoder counters from the inbound-rtp video entry, mirroring the encoding side without the
     * limitation reason.
     */
    private static void populateRemoteVideoDecoding(VideoRemoteMediaStats videoRemote, RTCStats stat) {
        Map<String, Object> video = stat.getMembers();
        Long framesDecoded = (Long) video.get("framesDecoded");
        if (framesDecoded != null) {
            videoRemote.setFramesDecoded(framesDecoded);
        }
        Long nackCount = (Long) video.get("nackCount");
        if (nackCount != null) {
            videoRemote.setNackCount(nackCount);
        }

        Long firCount = (Long) video.get("firCount");
        if (firCount != null) {
            videoRemote.setFirCount(firCount);
        }

        Long pliCount = (Long) video.get("pliCount");
        if (pliCount != null) {
            videoRemote.setPliCount(pliCount);
        }

        BigInteger qpSum = (BigInteger) video.get("qpSum");
        if (qpSum != null) {
            videoRemote.setQpSum(qpSum.longValue());
        }

        if (qpSum != null && framesDecoded != null && framesDecoded > 0) {
            // Same truncating average over decoded frames: 3000 over 120 gives 25.
            videoRemote.setAverageQP(qpSum.longValue() / framesDecoded);
        }
    }

    private static String getKind(Map<String, Object> members) {
        // Returns null when absent; any non-string value fails the cast with ClassCastException.
        return (String) members.get("kind");
    }
}
