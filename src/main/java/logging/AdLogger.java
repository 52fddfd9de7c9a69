package logging;

import android.util.Log;

/**
 * The ad SDK's logger (ad/spot): debug and error lines to the
 * system log. An instance handed to AdSpot.show / toResponseJson asks for native ad parameters.
 */
public class AdLogger {
    private static final String TAG = "AdSpot";

    /** Logs a debug line; a null message logs "null". */
    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message, String kind) {
        Log.e(TAG, "[" + kind + "] " + message);
    }
}
