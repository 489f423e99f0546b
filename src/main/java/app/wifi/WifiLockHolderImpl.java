package app.wifi;

import android.net.wifi.WifiManager;

import app.settings.CallSettings;

public class WifiLockHolderImpl implements WifiLockHolder {
    private final CallSettings callSettings;
    private final WifiManager.WifiLock wifiLock;

    public WifiLockHolderImpl(CallSettings callSettings, WifiManager.WifiLock wifiLock) {
        this.callSettings = callSettings;
        this.wifiLock = wifiLock;
    }

    @Override
    public void acquire() {
        wifiLock.acquire();
    }

    @Override
    public void activate() {
        wifiLock.acquire();
    }

    @Override
    public void finish() {
        release();
    }

    /**
     * Also turns the speakerphone off, so the route chosen during the call does not outlive it.
     */
    @Override
    public void release() {
        wifiLock.release();
        callSettings.speakerphone(false);
    }
}
