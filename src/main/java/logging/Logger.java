/*
 * Each getLogger call returns a new named instance, while every instance shares one static
 * listener that setListener replaces and release clears. Each level method writes to Log first and
 * notifies the listener second.
 */
package logging;

import android.util.Log;

/**
 * The SDK's logger. Every message goes to android.util.Log under the logger's name and, while a
 * listener is set, to that listener as well.
 */
public class Logger {

    public interface Listener {
        void onLog(LogLevel level, String message);
    }

    /**
     * Volatile, so a listener set on one thread is seen by others; notifyListener copies it to a
     * local first, so a concurrent release cannot null it between the check and the call.
     */
    private static volatile Listener listener;

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public static void setListener(Listener listener) {
        Logger.listener = listener;
    }

    public static void release() {
        listener = null;
    }

    /**
     * Writes at info level under the caller's tag and never reaches the listener.
     */
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Same as debug.
     */
    public void log(String message) {
        debug(message);
    }

    public void debug(String message) {
        Log.d(name, message);
        notifyListener(LogLevel.DEBUG, message);
    }

    public void info(String message) {
        Log.i(name, message);
        notifyListener(LogLevel.INFO, message);
    }

    public void warn(String message) {
        Log.w(name, message);
        notifyListener(LogLevel.WARN, message);
    }

    public void error(String message) {
        Log.e(name, message);
        notifyListener(LogLevel.ERROR, message);
    }

    private static void notifyListener(LogLevel level, String message) {
        Listener current = listener;
        if (current != null) {
            current.onLog(level, message);
        }
    }
}
