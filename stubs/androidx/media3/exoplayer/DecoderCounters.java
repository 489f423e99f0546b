// Stand-in for Media3's DecoderCounters (no registry serves Media3). Holds only ensureUpdated().
package androidx.media3.exoplayer;

public final class DecoderCounters {

  /**
   * Entering and leaving the lock publishes counters written on another thread to the caller.
   */
  public synchronized void ensureUpdated() {
  }
}
