package conference;

public class UserMutedEvent2 {
    private final String identity;

    public UserMutedEvent2(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
