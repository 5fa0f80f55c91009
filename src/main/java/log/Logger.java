/*
 * Writes diagnostic messages to the Android log.
 */
package log;

import android.util.Log;

public class Logger {
	public static void log(String message) {
		Log.d("valrevex", message);
	}
}
