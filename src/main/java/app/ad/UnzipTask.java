/*
 * Runnable that extracts an HtmlBundle and, only on success, hops to the bundle's handler and then
 * to the listener's handler to deliver the index URL; any failure returns silently.
 */
package app.ad;

public class UnzipTask implements Runnable {
    public final HtmlBundle bundle;
    public final Listener listener;

    public UnzipTask(HtmlBundle bundle, Listener listener) {
        this.bundle = bundle;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            HtmlBundle.unzip(bundle);
        } catch (Exception e) {
            return;
        }

        bundle.handler.post(new Runnable() {
            @Override
            public void run() {
                // hand the extracted index URL to the listener on its own handler
                BundleListener bundleListener = (BundleListener) listener;
                bundleListener.handler.post(new IndexUrlRunnable(bundleListener, bundle.indexUrl));
            }
        });
    }
}
