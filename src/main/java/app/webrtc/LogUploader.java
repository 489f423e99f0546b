/*
 * Buffers log events in memory and uploads them through Retrofit. log keeps only messages at or
 * above the configured level and adds them as events. flush sends a copy of the buffer to the
 * host's log endpoint with a Bearer token. The asynchronous callback removes exactly the sent
 * events, whether the request succeeds or fails.
 */
package app.webrtc;

import logs.LogEvent;
import config.ServerConfig;
import logging.LogCallback;
import logging.LogLevel;
import logging.Logger;
import util.webrtc.MapFactory;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogUploader
{
	private static final Logger LOG = Logger.getLogger(LogUploader.class.getName());
	private final String token;
	private final ServerConfig config;
	private final LogApi api;
	/**
	 * Holds events added but not yet covered by a finished request.
	 */
	private final List<LogEvent> pendingEvents = new ArrayList<>();

	public LogUploader(String token, ServerConfig config)
	{
		this.token = token;
		this.config = config;
		// Retrofit requires a base URL, but uploads pass an absolute URL through @Url.
		String baseUrl = String.format("https://%s", config.getHost());
		this.api = new Retrofit.Builder()
			.baseUrl(baseUrl)
			.addConverterFactory(GsonConverterFactory.create())
			.build()
			.create(LogApi.class);
	}

	private String extractErrorBody(Response<Object> response)
	{
		if (response.errorBody() != null) {
			try {
				return response.errorBody().string();
			} catch (IOException e) {
				// A failed read and a missing error body both yield "Unknown", so the log line
				// always has text.
				return "Unknown";
			}
		}
		return "Unknown";
	}

	private void sendBatch(String url, String authHeader, List<LogEvent> events)
	{
		api
			.uploadLogs(url, new LogBatch(events), authHeader)
			.enqueue(new LogCallback<>()
			{
				@Override
				public void onResponse(Call<Object> call, Response<Object> response)
				{
					if (response.isSuccessful()) {
						LOG.info("Successfully submitted logs.");
					} else {
						String body = extractErrorBody(response);
						LOG.error(String.format("Error submitting logs: %s", body));
					}
					// The sent events leave the buffer on any response, success or not, so they are
					// never resent; events added since stay for the next flush.
					pendingEvents.removeAll(events);
				}

				@Override
				public void onError(Throwable ex)
				{
					LOG.error(String.format("Failed to submit logs due to network errors: %s", ex.getMessage()));
					// A network failure drops the batch exactly as an error response does.
					pendingEvents.removeAll(events);
				}
			});
	}

	public void addEvent(LogEvent event)
	{
		pendingEvents.add(event);
	}

	public void log(LogLevel level, String message, String type)
	{
		// Compares enum declaration order. If the configured level has ordinal 2, levels with
		// ordinal 2 and 3 are kept and those with 0 and 1 are dropped.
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
		// The batch holds a copy of pendingEvents; the callback removes just those events.
		this.sendBatch(uploadUrl, authHeader, new ArrayList<>(this.pendingEvents));
	}
}
