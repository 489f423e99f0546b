/*
 * Retrofit call that POSTs a JSON LogBatch to a full URL given per call, with an Authorization
 * header.
 */
package app.webrtc;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import retrofit2.Call;

public interface LogApi
{
	@Headers("Content-Type: application/json")
	@POST
	Call<Object> uploadLogs(
		@Url String url,
		@Body LogBatch logs,
		@Header("Authorization") String authorization);
}
