package caller;

/**
 * Identity and display name of a call's source or destination.
 */
public class CallerInfo {
    private final String identity;
    private final String displayName;

    public CallerInfo(String identity) {
        this(identity, null);
    }

    public CallerInfo(String identity, String displayName) {
        this.identity = identity;
        this.displayName = displayName;
    }

    public String getIdentity() {
        return identity;
    }

    public String getDisplayName() {
        return displayName;
    }
}
