/*
 * Checks that JwtToken reads the identity, name, expiry and location claims from the token's
 * middle segment and derives a signaling host from the location. A string without that segment
 * yields null names, zero expiry, the default host and the unchanged raw string.
 */
package util.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: the payload is decoded with android.util.Base64.
@RunWith(RobolectricTestRunner.class)
public class JwtTokenTest {

    private static String token(String payload) {
        // URL-safe, unwrapped and unpadded, which is the encoding of a token's payload segment.
        String body = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return "eyJhbGciOiJIUzI1NiJ9." + body + ".signature";
    }

    @Test
    public void readsTheClaims() {
        JwtToken jwt = new JwtToken(token("{\"identity\":\"alice\",\"name\":\"Alice\",\"exp\":1900000000,\"location\":\"eu\"}"));
        assertEquals("alice", jwt.getIdentity());
        assertEquals("Alice", jwt.getName());
        assertEquals(Long.valueOf(1900000000L), jwt.getExpiry());
        // "eu" goes into the host with a hyphen after "signaling", while "io" gives the different
        // form asserted on the next line.
        assertEquals("signaling-eu.service.example", jwt.getHost());
        assertEquals("signaling.ioservice.example", new JwtToken(token("{\"location\":\"io\"}")).getHost());
    }

    @Test
    public void survivesAMalformedToken() {
        JwtToken jwt = new JwtToken("not-a-token");
        assertNull(jwt.getIdentity());
        assertNull(jwt.getName());
        // Expiry falls back to zero, not null, while the name fields fall back to null.
        assertEquals(Long.valueOf(0L), jwt.getExpiry());
        assertEquals("signaling.service.example", jwt.getHost());
        assertEquals("not-a-token", jwt.getToken());
    }
}
