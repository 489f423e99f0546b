/*
 * Signals that local video was unpublished; it carries no data.
 */
package conference;

public class UnpublishedVideoConferenceEvent {
}
