package app.webrtc;

import zd.a_2;
import zd.i_2;
import zd.k_2;
import zd.o_2;
import zd.y_2;

import xd.b_2;

public interface LogApi
{
	/**
	 * The caller passes the full Authorization value, scheme included.
	 */
	@k_2("Content-Type: application/json")
	@o_2
	b_2<Object> uploadLogs(
		@y_2 String url,
		@a_2 LogBatch logs,
		@i_2("Authorization") String authorization);
}
