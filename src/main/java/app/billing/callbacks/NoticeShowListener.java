/*
 * Receives a notice lookup result from AdsHelper and opens its url in a custom tab when the url is
 * non-empty. Any exception from opening is logged and swallowed.
 */
package app.billing.callbacks;

import com.lanvaza.flashlight.MainActivity;

import app.ads.AdsHelper;

public class NoticeShowListener implements AdsHelper.ResultCallback {
    public final MainActivity activity;
    public final AdsHelper adsHelper;

    @Override
    public void onResult(String url, int code, String modified) {
        // Unlike NoticeUpdateListener, an empty url shows nothing, and no modified marker is
        // stored.
        try {
            if (!(url == null || url.isEmpty())) {
                this.adsHelper.openCustomTab(this.activity, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NoticeShowListener(MainActivity mainActivity, AdsHelper adsHelper) {
        this.activity = mainActivity;
        this.adsHelper = adsHelper;
    }
}
