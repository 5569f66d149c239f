package dalteza;

import android.util.Log;

/**
 * Log lines of the server client (com.dalnelix.pwc and its dalteza classes), written to logcat.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    // Kotlin's default-argument form of log(tag, message, throwable = null), as Java callers name it.
    public static void log$default(String tag, String message, Throwable throwable, int mask, Object marker) {
        log(tag, message, (mask & 4) != 0 ? null : throwable);
    }

    public static void log(String tag, String message, Throwable throwable, int mask, Object marker) {
        log$default(tag, message, throwable, mask, marker);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logError$default(String tag, String message, Throwable throwable, int mask, Object marker) {
        error(tag, message, (mask & 4) != 0 ? null : throwable);
    }
}
