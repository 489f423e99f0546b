/*
 * Checks that JsonUtils round-trips a string map that includes escaped quotes and parses nested
 * JSON into plain Java values. Malformed text and a top level that is not an object both give an
 * empty map rather than an exception.
 */
package util.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: a parse failure is logged through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void roundTripsStringAndObjectMapsAndGivesAnEmptyMapForBadJson() {
        Map<String, String> strings = new LinkedHashMap<>();
        strings.put("client", "web");
        strings.put("note", "a \"quoted\" value");
        assertEquals(strings, JsonUtils.parseStringMap(JsonUtils.toJson(strings)));

        Map<String, Object> objects = JsonUtils.parseObjectMap("{\"name\":\"x\",\"count\":2,\"on\":true,\"list\":[1],\"inner\":{\"k\":\"v\"}}");
        assertEquals("x", objects.get("name"));
        // Numbers come back as Double, both as field values and as list elements; a nested object
        // comes back as a Map.
        assertEquals(2.0, objects.get("count"));
        assertEquals(true, objects.get("on"));
        assertEquals(List.of(1.0), objects.get("list"));
        assertEquals(Map.of("k", "v"), objects.get("inner"));

        assertTrue(JsonUtils.parseStringMap("{not json").isEmpty());
        // A JSON array is well formed but is not an object, so the result is still an empty map.
        assertTrue(JsonUtils.parseObjectMap("[1, 2]").isEmpty());
    }
}
