package model;

/**
 * One entry of the gateway's "iceServers" list; each field may be null.
 */
public class IceServer {
    private final String urls;
    private final String username;
    private final String credential;

    public IceServer(String urls, String username, String credential) {
        this.urls = urls;
        this.username = username;
        this.credential = credential;
    }

    public String getUrls() {
        return urls;
    }

    public String getUsername() {
        return username;
    }

    public String getCredential() {
        return credential;
    }
}
