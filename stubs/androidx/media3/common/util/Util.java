// Stand-in for Media3's Util (no registry serves Media3). Holds only castNonNull: the caller
// asserts the value is non-null, and it is returned unchanged.
package androidx.media3.common.util;

public final class Util {

  private Util() {}

  public static <T> T castNonNull(T value) {
    return value;
  }
}
