// Stand-in for Media3's Bundleable (no registry serves Media3): a value that a Creator rebuilds
// from a Bundle. Holds only what player.video.VideoSize uses.
package androidx.media3.common;

import android.os.Bundle;

public interface Bundleable {

  /** Rebuilds an instance from the bundle's values. */
  interface Creator<T extends Bundleable> {
    T fromBundle(Bundle bundle);
  }
}
