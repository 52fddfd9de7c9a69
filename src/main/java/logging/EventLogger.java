package logging;

import android.util.Log;

/**
 * The HTML ad SDK's event log: writes a throwable it is given.
 */
public final class EventLogger {
    private EventLogger() {
    }

    public static void log(Throwable t) {
        if (t != null) {
            Log.w("EventLogger", t);
        }
    }
}
