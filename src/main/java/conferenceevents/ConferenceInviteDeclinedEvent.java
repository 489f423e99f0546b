/*
 * Signals that a conference invite was declined; it carries no data.
 */
package conferenceevents;

public class ConferenceInviteDeclinedEvent {
}
