package app.ad;

public class UrlLoadTask implements Runnable {
    public final UiCallback webView;
    public final String url;

    public UrlLoadTask(UiCallback uiCallback, String url) {
        this.webView = uiCallback;
        this.url = url;
    }

    @Override
    public void run() {
        this.webView.view.loadUrl(this.url);
    }
}
