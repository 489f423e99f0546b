package app.wifi;

/**
 * Holds the Wi-Fi lock for the life of a call: acquired when the call is created, kept once it is
 * established, and released when it is declined or cleaned up.
 */
public interface WifiLockHolder {

    void acquire();

    void activate();

    void finish();

    void release();
}
