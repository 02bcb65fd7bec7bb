/*
 * Passes an error message and its tag straight to Android's Log.e.
 */
package logging;

import android.util.Log;

/**
 * The app's log.
 */
public final class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
