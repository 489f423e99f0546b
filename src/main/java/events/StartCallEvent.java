/*
 * A signal to start a call; it carries no data.
 */
package events;

public class StartCallEvent {
}
