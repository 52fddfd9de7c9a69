package ad.spot;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The ad SDK's page bridge: the WebViewClient that
 * tasks.SlotTask installs with AdWebView.setClientDirect (the view takes no WebChromeClient). The
 * ad page reaches the SDK by opening natvu:// URLs:
 * <ul>
 * <li>natvu://close closes the ad;</li>
 * <li>natvu://alert?message=..&amp;ok=fn[&amp;cancel=fn] shows a dialog whose buttons call the page's
 * functions;</li>
 * <li>natvu://request?url=..&amp;callback=fn GETs url for the page and passes the body to fn;</li>
 * <li>natvu://spot?callback=fn passes the spot's response JSON to fn.</li>
 * </ul>
 * Any other link is a click on the ad: it goes into the page (NATVU.sendClick) and opens outside.
 */
public final class AdWebViewClient extends WebViewClient {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    public final AdSlot slot;
    public final AdSpot spot;

    public AdWebViewClient(AdSlot slot, AdSpot spot) {
        this.slot = slot;
        this.spot = spot;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String callback = uri.getQueryParameter("callback");
        if (!"natvu".equals(uri.getScheme())) {
            this.spot.clickCount++;
            this.slot.webView.sendClick(url);
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        switch (String.valueOf(uri.getHost())) {
            case "close":
                this.spot.closeCount++;
                this.slot.onDismissed();
                this.spot.postCompletion(this.slot.callback);
                this.slot.callback = null;
                break;
            case "alert":
                AlertDialog.Builder builder = new AlertDialog.Builder(AdConfig.instance.activity)
                        .setMessage(uri.getQueryParameter("message"))
                        .setPositiveButton(android.R.string.ok,
                                new JsDialogClickListener(this.slot.webView, uri.getQueryParameter("ok")))
                        .setOnKeyListener(new BackKeyListener())
                        .setCancelable(false);
                if (uri.getQueryParameter("cancel") != null) {
                    builder.setNegativeButton(android.R.string.cancel,
                            new ScriptClickListener(this.slot.webView, uri.getQueryParameter("cancel")));
                }
                builder.show();
                break;
            case "request":
                String target = uri.getQueryParameter("url");
                POOL.execute(() -> {
                    String body = (String) new HtmlRequestTask(target).call();
                    this.slot.handler.post(() -> this.slot.webView.loadSafeUrl(
                            "javascript:" + callback + "(" + JSONObject.quote(body) + ");"));
                });
                break;
            case "spot":
                this.slot.webView.loadSafeUrl("javascript:" + callback + "(" + this.slot.params.get("response") + ");");
                break;
            default:
                break;
        }
        return true;
    }
}
