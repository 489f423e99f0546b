// Stand-in for Media3's Assertions (obfuscated as y3.a_2; no registry serves this name). Holds
// only e(), its checkNotNull.
package y3;

public final class a_2 {

  private a_2() {}

  /** Returns the reference, or throws NullPointerException when it is null. */
  public static <T> T e(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
