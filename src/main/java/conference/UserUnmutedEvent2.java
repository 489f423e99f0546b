package conference;

public class UserUnmutedEvent2 {
    private final String identity;

    public UserUnmutedEvent2(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
