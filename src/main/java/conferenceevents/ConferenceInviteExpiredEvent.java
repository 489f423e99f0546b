/*
 * Signals that a conference invite expired; it carries no data.
 */
package conferenceevents;

public class ConferenceInviteExpiredEvent {
}
