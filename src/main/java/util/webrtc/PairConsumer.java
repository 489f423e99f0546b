/*
 * Callback that receives two values, possibly of different types, and returns nothing.
 */
package util.webrtc;

@FunctionalInterface
public interface PairConsumer<T1, T2> {
    void accept(T1 first, T2 second);
}
