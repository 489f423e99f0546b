// Stand-in for Media3's Format (obfuscated as c2.r1_2; no registry serves this name). The video
// listener only passes it through, so it has no members.
package c2;

public final class r1_2 {
}
