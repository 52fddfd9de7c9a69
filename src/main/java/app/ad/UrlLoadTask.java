/*
 * Runnable that loads its URL into the UiCallback's view when run, so the load can be scheduled on
 * another thread.
 */
package app.ad;

public class UrlLoadTask implements Runnable {
    public final UiCallback uiCallback;
    public final String url;

    public UrlLoadTask(UiCallback uiCallback, String url) {
        this.uiCallback = uiCallback;
        this.url = url;
    }

    @Override
    public void run() {
        this.uiCallback.view.loadUrl(this.url);
    }
}
