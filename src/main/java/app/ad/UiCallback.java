package app.ad;

import android.webkit.WebView;

/**
 * The ad's WebView, into which the unzipped index page is loaded.
 */
public class UiCallback {
    public final WebView view;

    public UiCallback(WebView view) {
        this.view = view;
    }
}
