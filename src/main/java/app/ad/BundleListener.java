package app.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits for an ad's bundle to be unzipped, then loads its index page into the ad's WebView on the
 * main thread.
 */
public class BundleListener implements Listener {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final UiCallback ui;

    public BundleListener(UiCallback ui) {
        this.ui = ui;
    }
}
