/*
 * Names, by identity string, the participant who left the conference.
 */
package conference;

public class RTCUserLeftEvent {
    private final String identity;

    public RTCUserLeftEvent(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
