/*
 * Signals that the remote side is ringing; it carries no data.
 */
package events;

public class RingingEvent {
}
