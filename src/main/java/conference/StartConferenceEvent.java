/*
 * A signal to start a conference; it carries no data.
 */
package conference;

public class StartConferenceEvent {
}
