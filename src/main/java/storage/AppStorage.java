package storage;

import android.content.Context;

/**
 * Where the HTML ad SDK keeps its files: the app's files folder. init runs before ViewLogStore is used.
 */
public final class AppStorage {
    private static String storagePath;

    private AppStorage() {
    }

    public static void init(Context context) {
        storagePath = context.getFilesDir().getAbsolutePath();
    }

    public static String getStoragePath() {
        return storagePath;
    }
}
