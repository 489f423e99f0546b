// Stand-in for Media3's Bundleable (obfuscated as c2.h_2; no registry serves this name): a value
// that a Creator rebuilds from a Bundle. Holds only what player.video.VideoSize uses.
package c2;

import android.os.Bundle;

public interface h_2 {

  /** Stand-in for Bundleable.Creator: rebuilds an instance from the bundle's values. */
  interface a_2<T extends h_2> {
    T fromBundle(Bundle bundle);
  }
}
