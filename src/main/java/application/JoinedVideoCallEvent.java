/*
 * Event with no data; its type alone signals that joining the video call succeeded.
 */
package application;

public class JoinedVideoCallEvent {
}
