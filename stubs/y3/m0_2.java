// Stand-in for Media3's Util (obfuscated as y3.m0_2; no registry serves this name). Holds only
// j(), its castNonNull: the caller asserts the value is non-null, and it is returned unchanged.
package y3;

public final class m0_2 {

  private m0_2() {}

  public static <T> T j(T value) {
    return value;
  }
}
