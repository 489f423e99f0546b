/*
 * Names, by identity string, the participant who was muted.
 */
package conference;

public class RTCUserMutedEvent {
    private final String identity;

    public RTCUserMutedEvent(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
