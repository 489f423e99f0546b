/*
 * Checks MosScore's score and the NetworkQuality band it maps to, from latency, jitter, received
 * and lost packet counts and a codec name. Most cases hold latency 20 and jitter 0 and vary only
 * the loss, so each band is reached from the same baseline. Traffic with no packets at all yields
 * the lowest score.
 */
package app.webrtc;

import static org.junit.Assert.assertEquals;

import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;

import org.junit.Test;

public class MosScoreTest {

    private static NetworkQuality quality(int latency, int jitter, long received, long lost, String codec) {
        return new MosScore(latency, jitter, received, lost, codec).getQuality();
    }

    @Test
    public void scoresFallIntoTheQualityBands() {
        assertEquals(4.39, new MosScore(20, 0, 100, 0, "opus").getScore(), 0.001);
        assertEquals(NetworkQuality.EXCELLENT, quality(20, 0, 100, 0, "opus"));
        assertEquals(NetworkQuality.GOOD, quality(100, 20, 100, 0, "opus"));
        assertEquals(NetworkQuality.FAIR, quality(20, 0, 93, 7, "opus"));
        assertEquals(NetworkQuality.POOR, quality(20, 0, 90, 10, "opus"));
        assertEquals(NetworkQuality.BAD, quality(20, 0, 80, 20, "opus"));
    }

    @Test
    public void lossWeighsDoubleForOtherCodecsAndNoPacketsIsBad() {
        assertEquals(NetworkQuality.FAIR, quality(20, 0, 95, 5, "opus"));
        // With the same 5 of 100 lost, opus stays FAIR while pcmu drops to POOR, the band opus
        // only reaches at 10 of 100 lost.
        assertEquals(NetworkQuality.POOR, quality(20, 0, 95, 5, "pcmu"));
        // With no packets counted, the score is exactly 1.0, pinned here with zero tolerance.
        assertEquals(1.0, new MosScore(20, 0, 0, 0, "opus").getScore(), 0.0);
        assertEquals(NetworkQuality.BAD, quality(20, 0, 0, 0, "opus"));
    }
}
