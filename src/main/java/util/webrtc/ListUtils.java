/*
 * Small list helpers that walk a list in order with a Condition or Transformer callback, returning
 * a new list, the first match or its index, plus a string joiner; none of them changes the input
 * list.
 */
package util.webrtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListUtils {
    public static <T> List<T> filter(List<T> list, Condition<T> condition) {
        List<T> filteredElements = new ArrayList<>();
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T element = iterator.next();
            if (condition.test(element)) {
                filteredElements.add(element);
            }
        }
        return filteredElements;
    }

    /**
     * Returns null both when nothing matches and when the matching element is itself null.
     */
    public static <T> T findFirst(List<T> list, Condition<T> condition) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T element = iterator.next();
            if (condition.test(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no element matches.
     */
    public static <T> int findIndex(List<T> list, Condition<T> condition) {
        for (int i = 0; i < list.size(); i++) {
            if (condition.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null or empty gives an empty string; otherwise the separator goes only between items, so
     * join(", ", [a, b, c]) is "a, b, c".
     */
    public static String join(String separator, List<String> list) {
        if (list != null && !list.isEmpty()) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                result.append(list.get(i));
                if (i != list.size() - 1) {
                    result.append(separator);
                }
            }
            return result.toString();
        } else {
            return "";
        }
    }

    /**
     * The result keeps input order and has the same size as the input.
     */
    public static <T, R> List<R> map(List<T> list, Transformer<R, T> transformer) {
        List<R> modifiedList = new ArrayList<>();
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T element = iterator.next();
            modifiedList.add(transformer.apply(element));
        }
        return modifiedList;
    }
}
