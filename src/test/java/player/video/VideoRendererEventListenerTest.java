/*
 * Tests VideoRendererEventListener.EventDispatcher, which forwards each dispatch call to a
 * listener through a Handler, and VideoSize's bundle creator. Recorder tags each callback with its
 * thread's name, so one assertion checks both the order of calls and the thread they ran on.
 * Another test shows that a dispatcher with no handler and no listener accepts calls without
 * throwing. The last test rebuilds a VideoSize from numbered bundle keys.
 */
package player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererEventListenerTest {

  /** Records each callback with the name of the thread it ran on. */
  static final class Recorder implements VideoRendererEventListener {
    final List<String> events = new ArrayList<>();

    private void add(String event) {
      events.add(event + "@" + Thread.currentThread().getName());
    }

    @Override public void onFormatChanged(Format format) { add("format"); }
    @Override public void onInputFormatChanged(Format format, DecoderReuseEvaluation evaluation) { add("inputFormat"); }
    @Override public void onVideoDecoderReleased(String decoderName) { add("released " + decoderName); }
    @Override public void onRenderedFirstFrame(Object output, long renderTimeMs) { add("firstFrame " + output); }
    @Override public void onVideoFrameProcessingOffset(long offsetUs, int frameCount) { add("offset " + offsetUs); }
    @Override public void onVideoDecoderInitialized(String name, long at, long took) { add("initialized " + name); }
    @Override public void onVideoCodecError(Exception error) { add("error " + error.getMessage()); }
    @Override public void onVideoDisabled(DecoderCounters counters) { add("disabled"); }
    @Override public void onDroppedFrames(int count, long elapsedMs) { add("dropped " + count); }
    @Override public void onVideoSizeChanged(VideoSize size) { add("size " + size.width + "x" + size.height); }
    @Override public void onVideoEnabled(DecoderCounters counters) { add("enabled"); }
  }

  @Test
  public void dispatcherDeliversEachCallbackOnTheHandlersThread() {
    HandlerThread thread = new HandlerThread("playback-events");
    thread.start();
    Recorder recorder = new Recorder();
    VideoRendererEventListener.EventDispatcher dispatcher =
        new VideoRendererEventListener.EventDispatcher(new Handler(thread.getLooper()), recorder);

    // Each dispatch only posts to the handler; nothing reaches the recorder until the looper is
    // idled below.
    dispatcher.dispatchEnabled(new DecoderCounters());
    // This single call produces two callbacks: "format" and then "inputFormat".
    dispatcher.dispatchInputFormatChanged(new Format(), new DecoderReuseEvaluation());
    dispatcher.dispatchVideoSizeChanged(new VideoSize(640, 480));
    dispatcher.dispatchDroppedFrames(3, 40);
    dispatcher.dispatchDisabled(new DecoderCounters());
    // Runs every posted callback on the HandlerThread, which gives each entry the
    // "@playback-events" suffix.
    shadowOf(thread.getLooper()).idle();
    thread.quit();

    String at = "@playback-events";
    // Six entries from five dispatches, because of the input-format pair; sizes print as width x
    // height.
    assertEquals(List.of("enabled" + at, "format" + at, "inputFormat" + at, "size 640x480" + at,
        "dropped 3" + at, "disabled" + at), recorder.events);
  }

  @Test
  public void dispatcherWithoutListenerDropsEvents() {
    VideoRendererEventListener.EventDispatcher dispatcher =
        new VideoRendererEventListener.EventDispatcher(null, null);
    // Passes as long as neither call throws.
    dispatcher.dispatchCodecError(new IllegalStateException("lost"));
    dispatcher.dispatchEnabled(new DecoderCounters());
  }

  @Test
  public void creatorRebuildsSizeWithDefaultsForMissingKeys() {
    Bundle bundle = new Bundle();
    // Keys "0" and "1" are width and height; "2" is the rotation and "3" the pixel ratio.
    bundle.putInt("0", 640);
    bundle.putInt("1", 480);
    // With only two keys present, the missing ones must take the defaults of the two-argument
    // constructor.
    assertEquals(new VideoSize(640, 480), VideoSize.CREATOR.fromBundle(bundle));

    bundle.putInt("2", 90);
    bundle.putFloat("3", 1.5f);
    VideoSize rotated = VideoSize.CREATOR.fromBundle(bundle);
    assertTrue(rotated.unappliedRotationDegrees == 90 && rotated.pixelWidthHeightRatio == 1.5f);
  }
}
