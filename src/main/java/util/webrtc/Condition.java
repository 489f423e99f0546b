/*
 * Yes-or-no test on one element, used by the ListUtils searches and filters.
 */
package util.webrtc;

@FunctionalInterface
public interface Condition<T> {
    boolean test(T element);
}
