// Stand-in for Media3's Assertions (no registry serves Media3). Holds only checkNotNull.
package androidx.media3.common.util;

public final class Assertions {

  private Assertions() {}

  /** Returns the reference, or throws NullPointerException when it is null. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
