/*
 * Echoes web page console output to the Android log. When the page reports that Maio is not
 * defined, it notifies the registered listener for the activity's zone and closes the ad.
 */
package app.ad;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import jp.maio.sdk.android.HtmlBasedAdActivity;

public class ConsoleLogClient extends WebChromeClient {
    public final HtmlBasedAdActivity activity;

    public ConsoleLogClient(BridgeHolder bridgeHolder, HtmlBasedAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("CONSOLE", consoleMessage.message());
        if (consoleMessage.message().equals("Uncaught ReferenceError: Maio is not defined")) {
            if (activity != null) {
                if (AdCallbacks.listener != null) {
                    AdCallbacks.dispatch(activity.zone.getZoneId());
                }
                activity.closeAd();
            }
        }
        // Returning true marks every message as handled.
        return true;
    }
}
