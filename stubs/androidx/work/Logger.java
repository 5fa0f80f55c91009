/*
 * Stand-in for WorkManager's Logger: tagWithPrefix builds a log tag and get().debug writes a debug
 * line through android.util.Log.
 */
package androidx.work;

import android.util.Log;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static String tagWithPrefix(String tag) {
        return "WM-" + tag;
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
