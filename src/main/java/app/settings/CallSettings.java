package app.settings;

/**
 * The call's audio route.
 */
public interface CallSettings {

    void speakerphone(boolean enabled);

    boolean speakerphone();
}
