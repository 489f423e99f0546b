/*
 * Defines the callbacks a video renderer reports to, and EventDispatcher, which delivers each
 * event to a listener on the thread of a given Handler. Each dispatch method posts a lambda that
 * calls the matching private invoke method, which calls the listener. Posts to one Handler run in
 * the order they were made. With no listener the dispatcher holds no Handler, and every dispatch
 * method returns without posting.
 */
package player.video;

import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

public interface VideoRendererEventListener {

  /**
   * @deprecated Use {@link #onInputFormatChanged}.
   */
  @Deprecated
  void onFormatChanged(Format format);

  /**
   * Called when the input format changes.
   *
   * @param format The new format.
   */
  void onInputFormatChanged(Format format, DecoderReuseEvaluation decoderReuseEvaluation);

  void onVideoDecoderReleased(String decoderName);

  /**
   * Called when the first frame is rendered to the given output.
   *
   * @param output The output that has a rendered first frame.
   * @param renderTimeMs The elapsed realtime at which the event was dispatched.
   */
  void onRenderedFirstFrame(Object output, long renderTimeMs);

  /**
   * Reports the total processing offset of a number of frames.
   *
   * @param totalProcessingOffsetUs The total time offset in microseconds.
   * @param frameCount How many frames have been processed.
   */
  void onVideoFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount);


  /**
   * Receives the name and both times exactly as passed to dispatchDecoderInitialized; the
   * dispatcher adds no clock reading of its own.
   */
  void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
      long initializationDurationMs);

  /**
   * Called when a decoder error occurs.
   *
   * @param videoCodecError The error.
   */
  void onVideoCodecError(Exception videoCodecError);

  void onVideoDisabled(DecoderCounters counters);

  /**
   * Receives the count and elapsed time exactly as passed to dispatchDroppedFrames.
   */
  void onDroppedFrames(int count, long elapsedMs);

  void onVideoSizeChanged(VideoSize videoSize);


  void onVideoEnabled(DecoderCounters counters);


  /** Dispatches events to a {@link VideoRendererEventListener}. */
  final class EventDispatcher {

    /**
     * Null exactly when the listener is null, so it doubles as the flag that every dispatch method
     * checks.
     */
    private final Handler handler;
    private final VideoRendererEventListener listener;

    /** Creates an instance. */
    public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
      // A listener without a Handler fails here through checkNotNull; a Handler passed with no
      // listener is dropped.
      this.handler = listener != null ? Assertions.checkNotNull(handler) : null;
      this.listener = listener;
    }


    public void dispatchDecoderInitialized(String decoderName,
        long initializedTimestampMs, long initializationDurationMs) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> invokeDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs));
      }
    }

    public void dispatchDecoderReleased(String name) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> invokeDecoderReleased(name));
      }
    }

    /** Invokes {@link VideoRendererEventListener#onVideoEnabled}. */
    public void dispatchEnabled(DecoderCounters decoderCounters) {
      // Counters are brought up to date on the calling thread before the post. invokeEnabled
      // repeats this on the Handler thread, which invokeDisabled does not.
      decoderCounters.ensureUpdated();
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> invokeEnabled(decoderCounters));
      }
    }

    /** Invokes {@link VideoRendererEventListener#onDroppedFrames(int, long)}. */
    public void dispatchDroppedFrames(int droppedFrameCount, long elapsedMs) {
      Handler handler = this.handler;
      if (handler != null) {
        // Nothing is batched: each call posts its own message, so two calls of 3 dropped frames
        // reach the listener as two callbacks.
        handler.post(() -> invokeDroppedFrames(droppedFrameCount, elapsedMs));
      }
    }

    /** Invokes {@link VideoRendererEventListener#onVideoDisabled}. */
    public void dispatchDisabled(DecoderCounters decoderCounters) {
      // Same update as in dispatchEnabled; here it is the only one, since invokeDisabled passes
      // the counters straight on.
      decoderCounters.ensureUpdated();
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> invokeDisabled(decoderCounters));
      }
    }

    /** Invokes {@link VideoRendererEventListener#onInputFormatChanged}. */
    public void dispatchInputFormatChanged(
        Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> invokeInputFormatChanged(format, decoderReuseEvaluation));
      }
    }

    public void dispatchRenderedFirstFrame(Object output) {
      Handler handler = this.handler;
      if (handler != null) {
        // The time is read when the event is dispatched, not when the Handler runs it, so queue
        // delay does not shift the reported render time.
        long renderTimeMs = SystemClock.elapsedRealtime();
        handler.post(() -> invokeRenderedFirstFrame(output, renderTimeMs));
      }
    }

    public void dispatchFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount) {
      Handler handler = this.handler;
      if (handler != null) {
        // The total and the count travel together, so a listener can derive the mean offset: 33000
        // us over 10 frames is 3300 us each.
        handler.post(() -> invokeFrameProcessingOffset(totalProcessingOffsetUs, frameCount));
      }
    }

    /**
     * The exception is handed to the listener as a value; it is not rethrown on either thread.
     */
    public void dispatchCodecError(Exception videoCodecError) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> invokeCodecError(videoCodecError));
      }
    }

    public void dispatchVideoSizeChanged(VideoSize videoSize) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> invokeVideoSizeChanged(videoSize));
      }
    }

    private void invokeDecoderInitialized(String decoderName,
        long initializedTimestampMs, long initializationDurationMs) {
      // castNonNull only satisfies the null checker. Invoke methods run only from posts made while
      // the Handler, and so the listener, was non-null.
      Util.castNonNull(listener)
          .onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    private void invokeDecoderReleased(String name) {
      Util.castNonNull(listener).onVideoDecoderReleased(name);
    }

    private void invokeEnabled(DecoderCounters decoderCounters) {
      decoderCounters.ensureUpdated();
      Util.castNonNull(listener).onVideoEnabled(decoderCounters);
    }

    private void invokeDroppedFrames(int droppedFrameCount, long elapsedMs) {
      Util.castNonNull(listener).onDroppedFrames(droppedFrameCount, elapsedMs);
    }

    private void invokeDisabled(DecoderCounters decoderCounters) {
      Util.castNonNull(listener).onVideoDisabled(decoderCounters);
    }

    private void invokeInputFormatChanged(
        Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      // Both format callbacks run, the deprecated one first, so a listener that implements either
      // sees the change.
      Util.castNonNull(listener).onFormatChanged(format);
      Util.castNonNull(listener).onInputFormatChanged(format, decoderReuseEvaluation);
    }

    private void invokeRenderedFirstFrame(Object output, long renderTimeMs) {
      Util.castNonNull(listener).onRenderedFirstFrame(output, renderTimeMs);
    }

    private void invokeFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount) {
      Util.castNonNull(listener).onVideoFrameProcessingOffset(totalProcessingOffsetUs, frameCount);
    }

    private void invokeCodecError(Exception videoCodecError) {
      Util.castNonNull(listener).onVideoCodecError(videoCodecError);
    }

    private void invokeVideoSizeChanged(VideoSize videoSize) {
      Util.castNonNull(listener).onVideoSizeChanged(videoSize);
    }
  }
}
