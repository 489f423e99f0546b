/*
 * Signals that ICE failed; it carries no data.
 */
package events;

public class IceFailedEvent {
}
