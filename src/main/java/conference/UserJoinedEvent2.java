package conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserJoinedEvent2 {
    private final ConferenceUser user;

    public UserJoinedEvent2(ConferenceUser user) {
        this.user = user;
    }

    public ConferenceUser getUser() {
        return user;
    }
}
