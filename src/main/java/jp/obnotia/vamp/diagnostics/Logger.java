/*
 * Wraps android.util.Log under one tag, putting each message through String.valueOf so that a null
 * message logs as "null" instead of throwing; d and e are short aliases for debug and error.
 */
package jp.obnotia.vamp.diagnostics;

import android.util.Log;

/**
 * The library's log, under the tag "VAMP".
 */
public final class Logger {
    private static final String TAG = "VAMP";

    private Logger() {
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        debug(message);
    }

    public static void e(String message) {
        error(message);
    }
}
