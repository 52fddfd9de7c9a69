package app.ad;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import jp.maio.sdk.android.HtmlBasedAdActivity;

public class ConsoleLogClient extends WebChromeClient {
    public final HtmlBasedAdActivity activity;

    public ConsoleLogClient(BridgeHolder bridgeHolder, HtmlBasedAdActivity htmlBasedAdActivity) {
        this.activity = htmlBasedAdActivity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("CONSOLE", consoleMessage.message());
        if (consoleMessage.message().equals("Uncaught ReferenceError: Maio is not defined")) {
            HtmlBasedAdActivity htmlBasedAdActivity = this.activity;
            if (htmlBasedAdActivity != null) {
                if (AdCallbacks.listener != null) {
                    AdCallbacks.dispatch(htmlBasedAdActivity.zone.getZoneId());
                }
                htmlBasedAdActivity.closeAd();
            }
        }
        return true;
    }
}
