/*
 * Carries one ICE candidate with optional type and role strings.
 */
package events;

import org.webrtc.IceCandidate;

public class IceCandidateEvent {
    private final IceCandidate candidate;
    private final String type;
    private final String role;

    /**
     * Leaves both type and role null when only the candidate is known.
     */
    public IceCandidateEvent(IceCandidate candidate) {
        this(candidate, null, null);
    }

    public IceCandidateEvent(IceCandidate candidate, String type, String role) {
        this.candidate = candidate;
        this.type = type;
        this.role = role;
    }

    public IceCandidate getCandidate() {
        return candidate;
    }

    public String getType() {
        return type;
    }

    public String getRole() {
        return role;
    }
}
