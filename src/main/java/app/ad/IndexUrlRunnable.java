package app.ad;

/**
 * Loads an unzipped bundle's index page into the ad's WebView (UnzipTask posts it).
 */
public class IndexUrlRunnable implements Runnable {
    public final BundleListener listener;
    public final String indexUrl;

    public IndexUrlRunnable(BundleListener listener, String indexUrl) {
        this.listener = listener;
        this.indexUrl = indexUrl;
    }

    @Override
    public void run() {
        new UrlLoadTask(listener.ui, indexUrl).run();
    }
}
