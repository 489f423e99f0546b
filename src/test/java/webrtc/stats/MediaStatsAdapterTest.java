/*
 * Checks that MediaStatsAdapter.populateStats copies a WebRTC stats report into CallStats,
 * following references between entries and converting units. stat and report build RTCStats and
 * RTCStatsReport through their non-public constructors by reflection. report keys the entries by
 * id in the order given, so sample can place the codec and candidate-pair entries after the
 * entries that reference them. The test then checks each derived value against numbers traced from
 * sample.
 */
package webrtc.stats;

import static org.junit.Assert.assertEquals;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

@RunWith(RobolectricTestRunner.class)
public class MediaStatsAdapterTest {

    /** A stats object as the engine builds it (its constructor is not public). */
    private static RTCStats stat(String type, String id, Object... members) throws Exception {
        Map<String, Object> map = new HashMap<>();
        // Members alternate between key and value, so an odd count throws on the last key.
        for (int i = 0; i < members.length; i += 2) {
            map.put((String) members[i], members[i + 1]);
        }
        Constructor<RTCStats> constructor = RTCStats.class.getDeclaredConstructor(long.class, String.class, String.class, Map.class);
        constructor.setAccessible(true);
        return constructor.newInstance(0L, type, id, map);
    }

    private static Collection<RTCStats> report(RTCStats... stats) throws Exception {
        Map<String, RTCStats> map = new LinkedHashMap<>();
        for (RTCStats stat : stats) {
            // Entries are keyed by id, so two stats with the same id leave only the later one.
            map.put(stat.getId(), stat);
        }
        Constructor<RTCStatsReport> constructor = RTCStatsReport.class.getDeclaredConstructor(long.class, Map.class);
        constructor.setAccessible(true);
        return constructor.newInstance(0L, map).getStatsMap().values();
    }

    /** A report after the given packet counts; the referenced codec and pair come after their users. */
    private static CallStats sample(long audioReceived, int audioLost, long videoPli, double roundTripSeconds) throws Exception {
        CallStats stats = new CallStats(true);
        // The candidate pair is reached only through the transport's selectedCandidatePairId, and
        // the audio codec only through codecId.
        MediaStatsAdapter.populateStats(stats, report(
                stat("inbound-rtp", "in-audio", "kind", "audio", "codecId", "codec-audio",
                        "packetsReceived", audioReceived, "packetsLost", audioLost,
                        "bytesReceived", BigInteger.valueOf(audioReceived * 100), "jitter", 0.0237),
                stat("outbound-rtp", "out-video", "kind", "video", "packetsSent", 300L,
                        "bytesSent", BigInteger.valueOf(300_000), "framesEncoded", 100L,
                        "firCount", 2L, "pliCount", videoPli, "qpSum", BigInteger.valueOf(2570)),
                stat("track", "track-audio", "kind", "audio", "remoteSource", true,
                        "jitterBufferDelay", 96.0, "jitterBufferEmittedCount", BigInteger.valueOf(1920)),
                stat("inbound-rtp", "in-video", "packetsReceived", 700L, "packetsLost", 0, "firCount", 1L, "pliCount", 4L),
                stat("transport", "transport", "selectedCandidatePairId", "pair"),
                stat("codec", "codec-audio", "mimeType", "audio/OPUS"),
                stat("candidate-pair", "pair", "currentRoundTripTime", roundTripSeconds,
                        "availableOutgoingBitrate", 1_500_000.0, "bytesSent", BigInteger.valueOf(400_000))));
        return stats;
    }

    @Test
    public void reportIsCopiedIntoCallStats() throws Exception {
        CallStats stats = sample(950, 50, 3, 0.0456);

        // "audio/OPUS" becomes its subtype in lower case.
        assertEquals("opus", stats.getAudio().getCodec());
        assertEquals(950, stats.getAudio().getRemote().getPacketsReceived());
        assertEquals(50, stats.getAudio().getRemote().getPacketsLost());
        // 0.0237 s of jitter becomes 23 ms: milliseconds with the fraction dropped.
        assertEquals(23, stats.getAudio().getRemote().getJitter());
        // jitterBufferDelay over jitterBufferEmittedCount: 96.0 / 1920 = 0.05 s, so 50 ms.
        assertEquals(50, stats.getAudio().getRemote().getAverageJitterBufferDelay());
        // An inbound entry without a kind counts as video.
        assertEquals(1, stats.getVideo().getRemote().getFirCount());
        assertEquals(4, stats.getVideo().getRemote().getPliCount());
        // The local video counts come from the outbound-rtp entry: firCount 2 and pliCount 3.
        assertEquals(2, stats.getVideo().getLocal().getFirCount());
        assertEquals(3, stats.getVideo().getLocal().getPliCount());
        // qpSum over framesEncoded: 2570 / 100 = 25.7, truncated to 25.
        assertEquals(25, stats.getVideo().getLocal().getAverageQP());
        // 0.0456 s from the selected pair becomes 45 ms.
        assertEquals(45, stats.getCurrentRoundTripTime());
        assertEquals(1_500_000, stats.getAvailableOutgoingBitrate());
        // 400 000 comes from the candidate pair, not from the outbound entry's 300 000.
        assertEquals(400_000, stats.getBytesSent());
    }
}
