/*
 * Backs the speakerphone setting with the system AudioManager, looked up once from the given
 * context.
 */
package app.settings;

import android.content.Context;
import android.media.AudioManager;

public class CallSettingsImpl implements CallSettings {
    /**
     * Kept for the object's life; each setter and getter goes straight to the system route, so
     * nothing is cached here.
     */
    private final AudioManager audioManager;

    public CallSettingsImpl(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void speakerphone(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);
    }

    @Override
    public boolean speakerphone() {
        return audioManager.isSpeakerphoneOn();
    }
}
