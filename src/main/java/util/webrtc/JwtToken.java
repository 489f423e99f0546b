package util.webrtc;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import logging.Logger;

import org.json.JSONObject;

/**
 * Simple JWT service with no signature validation or verification.
 * It parses the whole payload part of the token like a json object and saves the claims values.
 * Both JSON objects and values stores as fields, so they can be accessed through dedicated methods.
 */
public final class JwtToken {
    private static final Logger log = Logger.getLogger(JwtToken.class.getName());
    private final String token;
    private final JSONObject claims;

    /**
     * The constructor never throws for a malformed token, only for a null one, since the split
     * happens before the try block.
     */
    public JwtToken(String token) {
        this.token = token;
        this.claims = decodePayload(token);
    }

    private JSONObject decodePayload(String token) {
        String[] parts = token.split("\\.");
        JSONObject object = new JSONObject();
        try {
            // The payload is the second dot-separated segment, encoded in the URL-safe Base64
            // alphabet.
            byte[] decodedBytes = Base64.decode(parts[1], Base64.NO_WRAP | Base64.URL_SAFE);
            object = new JSONObject(new String(decodedBytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            log.error(String.format("JSON parsing error: %s", e.getMessage()));
        }
        return object;
    }

    public String getName() {
        return claims.optString("name", null);
    }

    public String getSerializedToken() {
        return getToken();
    }

    public Long getExpiry() {
        // A missing "exp" claim reads as 0.
        return claims.optLong("exp", 0);
    }

    public String getIdentity() {
        return claims.optString("identity", null);
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        // optString gives "" for a missing claim, so a token without a location uses the default
        // host.
        String location = claims.optString("location");
        if (location.isEmpty()) {
            return "signaling.service.example";
        }
        if (location.equals("io")) {
            return "signaling.ioservice.example";
        }
        return "signaling-" + location + ".service.example";
    }
}
