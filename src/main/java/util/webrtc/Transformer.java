/*
 * Converts one input into a result; ListUtils.map and the RetryExecutor delays use it.
 */
package util.webrtc;

@FunctionalInterface
public interface Transformer<R, I> {
    R apply(I input);
}
