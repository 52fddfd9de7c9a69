/*
 * Static helpers that write SDK errors at error level and ad-view summaries at info level to the
 * Android log, under one shared tag.
 */
package app.ad;

import android.util.Log;

/**
 * Reports the SDK's errors and ad views to the log.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(ErrorCode code, String message) {
        Log.e(TAG, code + ": " + message);
    }

    public static void reportView(int viewTime, boolean incomplete, int count, String zoneId) {
        // viewTime is printed as whole seconds, and incomplete is printed as true or false.
        Log.i(TAG, String.format("view: zone %s, %d s, incomplete %s, count %d", zoneId, viewTime, incomplete, count));
    }
}
