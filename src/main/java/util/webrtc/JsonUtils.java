/*
 * Converts between JSON text and string-keyed maps through one shared Gson instance. The parse
 * methods return an empty map for null or malformed input after logging the error, so bad JSON
 * gives an empty map instead of an exception.
 */
package util.webrtc;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Map;

import logging.Logger;

public class JsonUtils {
    private static final Logger log = Logger.getLogger(JsonUtils.class.getName());
    private static final Gson mapper = new Gson();

    private JsonUtils() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    public static Map<String, String> parseStringMap(String jsonStringMap) {
        if (jsonStringMap == null) {
            // Collections.emptyMap is immutable, so a caller that puts into this result, or the
            // one after a parse error, gets UnsupportedOperationException.
            return Collections.emptyMap();
        }
        try {
            // The empty anonymous TypeToken subclass keeps the generic Map type at runtime, so
            // Gson knows the target despite erasure.
            return mapper.fromJson(jsonStringMap, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonParseException e) {
            log.error(String.format("Error parsing json %s",
                                e.getMessage()));
        }
        return Collections.emptyMap();
    }

    public static Map<String, Object> parseObjectMap(String jsonObjectMap) {
        if (jsonObjectMap == null) {
            return Collections.emptyMap();
        }
        try {
            // Same flow as parseStringMap, but values keep whatever types Gson builds for
            // arbitrary JSON, such as nested maps or lists.
            return mapper.fromJson(jsonObjectMap, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (JsonParseException e) {
            log.error(String.format("Error parsing json %s",
                                e.getMessage()));
        }
        return Collections.emptyMap();
    }

    public static String toJson(Map<String, String> parsedMap) {
        try {
            return mapper.toJson(parsedMap);
        } catch (JsonParseException e) {
            log.error(String.format("Error parsing a map as json %s",
                                e.getMessage()));
        }
        return "";
    }
}
