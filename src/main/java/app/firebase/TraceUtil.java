package app.firebase;

import android.os.Trace;

/**
 * Opens and closes a named system trace section; sections nest, and end closes the latest one.
 */
final class TraceUtil
{
	private TraceUtil()
	{
	}

	static void begin(String name)
	{
		Trace.beginSection(name);
	}

	static void end()
	{
		Trace.endSection();
	}
}
