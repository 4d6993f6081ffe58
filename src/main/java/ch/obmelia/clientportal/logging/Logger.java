package ch.obmelia.clientportal.logging;

import android.util.Log;

/**
 * Writes the app's messages to Android's log; one instance for the whole app.
 */
public final class Logger {

    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
