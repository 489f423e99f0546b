// Stand-in for Media3's DecoderReuseEvaluation (obfuscated as f2.i_2; no registry serves this
// name). The video listener only passes it through, so it has no members.
package f2;

public final class i_2 {
}
