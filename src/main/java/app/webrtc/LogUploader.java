package app.webrtc;

import logs.LogEvent;
import config.ServerConfig;
import logging.LogCallback;
import logging.LogLevel;
import logging.Logger2;
import util.webrtc.MapFactory;
import xd.b_2;
import xd.t_2;
import xd.u_2;
import yd.a_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogUploader
{
	private static final Logger2 LOG = Logger2.forName(LogUploader.class.getName());
	private final String token;
	private final ServerConfig config;
	private final LogApi api;
	private final List<LogEvent> pendingEvents = new ArrayList<>();

	public LogUploader(String token, ServerConfig config)
	{
		this.token = token;
		this.config = config;
		// flush passes a complete URL on every call, built from the same host.
		String baseUrl = String.format("https://%s", config.getHost());
		this.api = new u_2.b_2()
			.b(baseUrl)
			.a(a_2.f())
			.d()
			.b(LogApi.class);
	}

	private String extractErrorBody(t_2<Object> response)
	{
		if (response.d() != null) {
			try {
				return response.d().l();
			} catch (IOException e) {
				return "Unknown";
			}
		}
		return "Unknown";
	}

	private void sendBatch(String url, String authHeader, LogBatch logs)
	{
		api
			.uploadLogs(url, logs, authHeader)
			.p0(new LogCallback<>()
			{
				@Override
				public void b(b_2<Object> call, t_2<Object> response)
				{
					if (response.e()) {
						LOG.info("Successfully submitted logs.");
					} else {
						String body = extractErrorBody(response);
						LOG.error(String.format("Error submitting logs: %s", body));
					}
					// The buffer is cleared on any response, success or not, so events are never
					// resent.
					pendingEvents.clear();
				}

				@Override
				public void onError(Throwable ex)
				{
					LOG.error(String.format("Failed to submit logs due to network errors: %s", ex.getMessage()));
					pendingEvents.clear();
				}
			});
	}

	public void addEvent(LogEvent event)
	{
		pendingEvents.add(event);
	}

	public void log(LogLevel level, String message, String type)
	{
		// Levels declared at or after the configured level in LogLevel are recorded; earlier ones
		// are dropped.
		if (level.ordinal() >= config.getLogLevel().ordinal()) {
			var data = MapFactory.twoEntryMap(
				"level", level.name(),
				"message", message
			);
			this.addEvent(new LogEvent("log", type, data));
		}
	}

	public void flush()
	{
		// An empty buffer sends no request.
		if (this.pendingEvents.isEmpty()) {
			return;
		}
		String uploadUrl = String.format("https://%s%s", this.config.getHost(), "/webrtc/1/log");
		String authHeader = String.format("Bearer %s", this.token);
		// The batch wraps pendingEvents itself. It is emptied only when the callback runs, which
		// also drops events added in the meantime.
		this.sendBatch(uploadUrl, authHeader, new LogBatch(this.pendingEvents));
	}
}
