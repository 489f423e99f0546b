package util.webrtc;

import java.util.Collections;
import java.util.Map;

import logging.Logger;

public class JsonUtils {
    private static final Logger log = Logger.getLogger(JsonUtils.class.getName());
    private static final e9.e_2 mapper = new e9.e_2();

    private JsonUtils() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    /**
     * Null input and a parse failure both give the same immutable empty map.
     */
    public static Map<String, String> parseStringMap(String jsonStringMap) {
        if (jsonStringMap == null) {
            return Collections.emptyMap();
        }
        try {
            return mapper.h(jsonStringMap, new l9.a_2<Map<String, String>>() {
            }.e());
        } catch (e9.o_2 e) {
            log.error(String.format("Error parsing json %s",
                                e.getMessage()));
        }
        return Collections.emptyMap();
    }

    /**
     * Same rules as parseStringMap, with values left as whatever types the mapper produces.
     */
    public static Map<String, Object> parseObjectMap(String jsonObjectMap) {
        if (jsonObjectMap == null) {
            return Collections.emptyMap();
        }
        try {
            return mapper.h(jsonObjectMap, new l9.a_2<Map<String, Object>>() {
            }.e());
        } catch (e9.o_2 e) {
            log.error(String.format("Error parsing json %s",
                                e.getMessage()));
        }
        return Collections.emptyMap();
    }

    /**
     * On failure this returns an empty string, never null.
     */
    public static String toJson(Map<String, String> parsedMap) {
        try {
            return mapper.q(parsedMap);
        } catch (e9.o_2 e) {
            log.error(String.format("Error parsing a map as json %s",
                                e.getMessage()));
        }
        return "";
    }
}
