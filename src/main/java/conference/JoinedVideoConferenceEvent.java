/*
 * Signals a completed video conference join and carries no data.
 */
package conference;

public class JoinedVideoConferenceEvent {
}
