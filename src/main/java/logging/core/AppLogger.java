/*
 * Each call passes its message through keep, which stores a timestamped line with a level letter
 * in a bounded deque and returns the text for android.util.Log. keptLines copies that deque for
 * export. Both methods are synchronized on the class, so concurrent calls do not interleave inside
 * the deque.
 */
package logging.core;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The app's one logger: every screen logs its steps through these static calls; the latest lines are kept for export. */
public final class AppLogger {

    private static final String TAG = "Lordemex";
    private static final int KEPT_LINES = 500;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    private AppLogger() {
    }

    /**
     * log and info are interchangeable; both write at info level with the letter I.
     */
    public static void log(String message) {
        Log.i(TAG, keep("I", message));
    }

    public static void info(String message) {
        Log.i(TAG, keep("I", message));
    }

    public static void debug(String message) {
        Log.d(TAG, keep("D", message));
    }

    public static void warn(String message) {
        Log.w(TAG, keep("W", message));
    }

    /** The kept lines, oldest first; cleared when {@code clear} is set. */
    public static synchronized List<String> keptLines(boolean clear) {
        List<String> copy = new ArrayList<>(lines);
        if (clear) {
            lines.clear();
        }
        return copy;
    }

    private static synchronized String keep(String level, String message) {
        // A null message is kept and logged as the text "null".
        String text = String.valueOf(message);
        // At 500 lines the oldest is dropped before adding, so the buffer never exceeds
        // KEPT_LINES; the 501st call removes the first line.
        if (lines.size() == KEPT_LINES) {
            lines.removeFirst();
        }
        // The prefix is milliseconds since the epoch, followed by the level letter.
        lines.addLast(System.currentTimeMillis() + " " + level + " " + text);
        return text;
    }
}
