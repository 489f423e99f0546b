/*
 * Describes a conference participant by identity, optional display name and mute flag; identity
 * and display name are fixed at construction, while the mute flag alone can change through
 * setMuted.
 */
package com.brarotro.webrtc.sdk.api.conference;

public class ConferenceUser {

    private final String identity;
    private final String displayName;
    private boolean muted;

    public ConferenceUser(String identity) {
        // Delegates to the three-argument constructor, leaving the display name null and the user
        // unmuted.
        this(identity, null, false);
    }

    public ConferenceUser(String identity, String displayName) {
        this(identity, displayName, false);
    }

    public ConferenceUser(String identity, String displayName, boolean muted) {
        this.identity = identity;
        this.displayName = displayName;
        this.muted = muted;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public String toString() {
        // A null display name prints as displayName='null'.
        return "ConferenceUser{" +
                "identity='" + identity + '\'' +
                ", displayName='" + displayName + '\'' +
                ", muted=" + muted +
                '}';
    }
}
