package app.ad;

import jp.maio.sdk.android.HtmlBasedAdActivity;

/**
 * Sends a click's tracking request, then opens the ad's store URL from the ad activity.
 */
public class ClickUrlTask implements Runnable {
    public final AdUrlBuilder builder;
    public final String url;

    public ClickUrlTask(AdUrlBuilder builder, String url) {
        this.builder = builder;
        this.url = url;
    }

    @Override
    public void run() {
        new UrlStatusCallable(builder, url).call();
        final HtmlBasedAdActivity activity = builder.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openUrl(builder.appSettings.getStoreUrl());
            }
        });
    }
}
