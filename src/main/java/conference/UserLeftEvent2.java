package conference;

public class UserLeftEvent2 {
    private final String identity;

    public UserLeftEvent2(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
