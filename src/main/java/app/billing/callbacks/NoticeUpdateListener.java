/*
 * AdsHelper delivers a notice lookup to onResult. The listener then uses AdsHelper to open the tab
 * and store the marker, and MainActivity to load the interstitial. All of this runs inside one
 * try, so any failure is only logged.
 */
package app.billing.callbacks;

import android.widget.Toast;

import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.R;

import ads.AdTypes;
import app.ads.AdsHelper;

/**
 * Opens the notice url, then stores the modified marker and loads the notice interstitial. An empty
 * url shows a short toast instead.
 */
public class NoticeUpdateListener implements AdsHelper.ResultCallback {
    public final MainActivity activity;
    public final AdsHelper adsHelper;

    @Override
    public void onResult(String url, int code, String modified) {
        try {
            if (!(url == null || url.isEmpty())) {
                this.adsHelper.openCustomTab(this.activity, url);
                // Reached only when openCustomTab did not throw, so a failed open skips both
                // storing the marker and the interstitial load.
                this.adsHelper.storeString("notice_modified", modified);
                this.activity.loadInterstitial(AdTypes.ID_NOTICE, true, true);
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.notice_nothing), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NoticeUpdateListener(MainActivity mainActivity, AdsHelper adsHelper) {
        this.activity = mainActivity;
        this.adsHelper = adsHelper;
    }
}
