// Stand-in for Media3's DecoderCounters (obfuscated as f2.e_2; no registry serves this name).
// Holds only c(), its ensureUpdated().
package f2;

public final class e_2 {

  /**
   * Entering and leaving the lock publishes counters written on another thread to the caller.
   */
  public synchronized void c() {
  }
}
