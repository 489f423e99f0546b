/*
 * Turns latency, jitter, packet counts and codec into an R factor, converts it to a MOS-like score
 * rounded to two decimals, and maps that score to a NetworkQuality band. Both values are computed
 * once in the constructor.
 */
package app.webrtc;

import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;

public class MosScore
{
	private final Double score;
	private final NetworkQuality quality;

	public MosScore(int latency, int jitter, long received, long lost, String codec)
	{
		this.score = computeScore(latency, jitter, received, lost, codec);
		this.quality = toQuality();
	}

	private NetworkQuality toQuality()
	{
		// The bounds are strict, so a score of exactly 4.34 is GOOD.
		if (score > 4.34) {
			return NetworkQuality.EXCELLENT;
		}
		if (score > 4.03) {
			return NetworkQuality.GOOD;
		}
		if (score > 3.6) {
			return NetworkQuality.FAIR;
		}
		if (score > 3.1) {
			return NetworkQuality.POOR;
		}
		return NetworkQuality.BAD;
	}

	private Double computeScore(int latency, int jitter, long received, long lost, String codec)
	{
		// With no packets received, the score is the minimum, 1.
		if (received == 0) {
			return 1d;
		}
		double effectiveLatency = latency + jitter * 2 + 10.0;
		double totalPackets = received + lost;
		// Loss is a percentage: 5 lost out of 100 total gives 5.0.
		double fractionLost = totalPackets != 0 ? lost * 100 / totalPackets : 0.0d;
		Double codecFactor = codecFactor(codec);
		double latencyDivisor = 10.0;
		// Example: latency 50 and jitter 10 give 80, under 160, so the latency term is 80/40 = 2.
		// With no loss, r = 91.2, and the formula gives 4.37, which is EXCELLENT. At 200, the
		// latency term is (200-120)/10 = 8.
		if (effectiveLatency < 160) {
			latencyDivisor = 40.0;
		} else {
			effectiveLatency -= 120;
		}
		// The codec factor scales only the loss term, so a codec other than opus doubles the loss
		// penalty.
		double r = 93.2 - (effectiveLatency / latencyDivisor) - (fractionLost * 2.5) * codecFactor;
		if (r < 0) {
			return 1d;
		}
		// R factor to MOS conversion
		double v = 1 + 0.035 * r + .000007 * r * (r - 60.0) * (100 - r);
		double score = v + Double.MIN_NORMAL;
		return Math.round(score * 100.0) / 100.0;
	}

	private Double codecFactor(String codec)
	{
		return "opus".equals(codec) ? 1.0 : 2.0;
	}

	public Double getScore()
	{
		return score;
	}

	public NetworkQuality getQuality()
	{
		return quality;
	}
}
