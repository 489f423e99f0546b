/*
 * Names, by identity string, the participant who was unmuted.
 */
package conference;

public class RTCUserUnmutedEvent {
    private final String identity;

    public RTCUserUnmutedEvent(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
