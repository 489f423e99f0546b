/*
 * Event with no data; its type alone signals that local video was unpublished.
 */
package application;

public class UnpublishedVideoCallEvent {
}
