/*
 * Signals that a call was accepted; it carries no data.
 */
package events;

public class CallAcceptedEvent {
}
