/*
 * Holds the events list that Gson serializes as the upload body.
 */
package app.webrtc;

import logs.LogEvent;

import java.util.List;

public class LogBatch
{
	private List<LogEvent> events;

	LogBatch(List<LogEvent> events)
	{
		this.events = events;
	}
}
