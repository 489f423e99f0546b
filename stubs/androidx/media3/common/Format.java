// Stand-in for Media3's Format (no registry serves Media3). The video listener only passes it
// through, so it has no members.
package androidx.media3.common;

public final class Format {
}
