/*
 * Polls a PeerConnection's stats on a scheduled pool every five seconds, starting from the
 * constructor. Each poll reaches history through history::add. While ICE is connected, a fetched
 * report is merged with the previous raw snapshot, scored for MOS and posted as a MosEvent.
 * Otherwise the last snapshot is appended again. getCurrentStats serves a single cached snapshot,
 * and stopAndFetch cancels polling before delivering it.
 */
package app.webrtc;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.CallStatsListener;

import events.MosEvent;

import org.greenrobot.eventbus.EventBus;

import webrtc.stats.MediaStatsAdapter;
import webrtc.stats.StatsMerger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;

public class CallStatsCollector
{
	/**
	 * With scheduleWithFixedDelay, each delay starts when the previous poll returns, but getStats
	 * finishes asynchronously.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
	private final PeerConnection peerConnection;
	/**
	 * Gains one entry per poll. getHistory returns this same list, not a copy.
	 */
	private final List<CallStats> history;
	private final EventBus eventSink;
	/**
	 * Read whenever a CallStats is built, so setVideo affects only snapshots created afterwards.
	 */
	private boolean video;
	/**
	 * Previous unmerged snapshot, used as the merge baseline and as the fallback entry while
	 * disconnected.
	 */
	private CallStats lastStats;
	/**
	 * Set only by onInitialStatsReport. Once set, getCurrentStats returns it without fetching
	 * again.
	 */
	private CallStats cachedStats;
	private ScheduledFuture pollFuture;

	public CallStatsCollector(
		boolean video,
		PeerConnection peerConnection,
		EventBus eventSink)
	{
		this.video = video;
		this.peerConnection = peerConnection;
		this.history = new ArrayList<>();
		this.eventSink = eventSink;
		// Polling begins at construction. The first poll runs after the initial five-second delay.
		schedulePolling();
	}

	private void pollStats()
	{
		collectStats(history::add);
	}

	private void collectStats(CallStatsListener handler)
	{
		if (this.peerConnection != null && this.isConnected(this.peerConnection.iceConnectionState())) {
			if (this.lastStats == null) {
				this.lastStats = new CallStats(this.video);
			}
			// The handler runs inside the getStats callback, after this poll method has already
			// returned.
			this.peerConnection.getStats(rtcStatsReport -> {
				this.onStatsReport(handler, rtcStatsReport);
			});
		} else {
			// When disconnected, the previous snapshot is delivered again, or a fresh empty one,
			// so every poll still adds an entry.
			if (this.lastStats == null) {
				this.lastStats = new CallStats(this.video);
			}
			handler.handle(this.lastStats);
		}
	}

	private boolean isConnected(PeerConnection.IceConnectionState state)
	{
		return PeerConnection.IceConnectionState.COMPLETED.equals(state) || PeerConnection.IceConnectionState.CONNECTED.equals(state);
	}

	private void onStatsReport(CallStatsListener handler, RTCStatsReport report)
	{
		var stats = report.getStatsMap().values();
		CallStats callStats = new CallStats(this.video);
		MediaStatsAdapter.populateStats(callStats, stats);
		CallStats callStatsMerged = StatsMerger.merge(this.lastStats, callStats, this.video);
		// A zero round-trip time is taken as no measurement, so no MOS is set or posted.
		if (callStatsMerged.getCurrentRoundTripTime() != 0) {
			MosScore mosScore = new MosScore(callStatsMerged.getCurrentRoundTripTime(), callStatsMerged.getAudio().getRemote().getJitter(), callStatsMerged.getAudio().getRemote().getPacketsReceived(), callStatsMerged.getAudio().getRemote().getPacketsLost(), callStatsMerged.getAudio().getCodec());
			callStatsMerged.setMos(mosScore.getScore());
			this.eventSink.post(new MosEvent(mosScore));
		}

		// Stores the raw snapshot, not the merged one, so the next merge starts from unmerged
		// values.
		this.lastStats = callStats;
		handler.handle(callStatsMerged);
	}

	private void onInitialStatsReport(CallStatsListener handler, RTCStatsReport report)
	{
		this.cachedStats = new CallStats(this.video);
		var statsValues = report.getStatsMap().values();
		MediaStatsAdapter.populateStats(this.cachedStats, statsValues);
		handler.handle(this.cachedStats);
	}

	private void schedulePolling()
	{
		pollFuture = this.executor.scheduleWithFixedDelay(() -> {
			this.pollStats();
		}, 5L, 5L, TimeUnit.SECONDS);
	}

	public List<CallStats> getHistory()
	{
		return this.history;
	}

	/**
	 * Cached snapshot if present, null when there is no connection, otherwise a one-time
	 * asynchronous fetch that fills the cache.
	 */
	public void getCurrentStats(CallStatsListener handler)
	{
		if (this.cachedStats != null) {
			handler.handle(this.cachedStats);
		} else {
			if (this.peerConnection == null) {
				handler.handle(null);
			} else {
				this.peerConnection.getStats(c -> {
					onInitialStatsReport(handler, c);
				});
			}
		}
	}

	public void setVideo(boolean video)
	{
		this.video = video;
	}

	public void stopAndFetch(CallStatsListener cb)
	{
		// cancel(true) may interrupt a poll in progress. The final fetch uses the PeerConnection
		// callback, not the executor, so it still works after shutdown.
		if (this.pollFuture != null && !this.pollFuture.isDone()) {
			this.pollFuture.cancel(true);
		}
		this.executor.shutdown();
		getCurrentStats(cb);
	}
}
