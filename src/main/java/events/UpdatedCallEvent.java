/*
 * Signals that a call update finished; it carries no data.
 */
package events;

public class UpdatedCallEvent {
}
