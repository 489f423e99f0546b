/*
 * Builds mutable HashMaps holding one or two string-keyed entries, so callers can pass small maps
 * inline.
 */
package util.webrtc;

import java.util.HashMap;
import java.util.Map;

public final class MapFactory {

    public static Map<String, Object> singleEntryMap(String keyOne,
                                                     Object valueOne) {
        Map<String, Object> map = new HashMap<>();
        map.put(keyOne,
                valueOne);
        return map;
    }

    public static Map<String, Object> twoEntryMap(String keyOne,
                                                  Object valueOne,
                                                  String keyTwo,
                                                  Object valueTwo) {
        Map<String, Object> map = new HashMap<>();
        map.put(keyOne,
                valueOne);
        // If keyTwo equals keyOne this put overwrites the first, leaving a single entry holding
        // valueTwo; HashMap accepts null keys and values.
        map.put(keyTwo,
                valueTwo);
        return map;
    }
}
