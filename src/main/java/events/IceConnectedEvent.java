/*
 * Reports an ICE connection, flagged when it is a reconnection.
 */
package events;

public class IceConnectedEvent {
    private final boolean reconnected;

    public IceConnectedEvent(boolean reconnected) {
        this.reconnected = reconnected;
    }

    public boolean isReconnected() {
        return reconnected;
    }
}
