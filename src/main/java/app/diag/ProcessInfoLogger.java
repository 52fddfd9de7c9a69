/*
 * Builds a "UID: [..]  PID: [..] " prefix from the current process ids once, when the class is
 * loaded, and reads the package name of the given context on construction; neither value is kept
 * in a field.
 */
package app.diag;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

public final class ProcessInfoLogger {
    static {
        StringBuilder sb = new StringBuilder();
        sb.append("UID: [");
        sb.append(Process.myUid());
        sb.append("]  PID: [");
        sb.append(Process.myPid());
        sb.append("] ");
        String prefix = sb.toString();
        // The result of the tag concatenation is not used
        if ("SplitInstallInfoProvider".length() != 0) {
            prefix.concat("SplitInstallInfoProvider");
        } else {
            new String(prefix);
        }
    }

    public ProcessInfoLogger(@NonNull Context context) {
        String packageName = context.getPackageName();
    }
}
