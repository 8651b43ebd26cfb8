package logging.core;

import android.util.Log;

/** The app's one logger: every screen logs its steps through these static calls. */
public final class AppLogger {

    private static final String TAG = "Lordemex";

    private AppLogger() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
