package platform.info;

/**
 * Supplies the user agent: space-separated "name/version" pairs.
 */
public interface UserAgentSource {
    String getUserAgent();
}
