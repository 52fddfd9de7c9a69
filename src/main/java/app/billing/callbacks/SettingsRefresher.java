/*
 * Refreshes the main screen when the ad state changes. It shows or hides the hide-ads button and
 * banner together, then applies a timer setting that was held back until ads became hidden. The
 * pending setting lives in a static field shared with MainFragment.
 */
package app.billing.callbacks;

import android.view.View;

import com.lanvaza.flashlight.MainFragment;
import com.lanvaza.flashlight.MyApp;

public final class SettingsRefresher implements MyApp.StateListener {
    public final MainFragment fragment;

    public SettingsRefresher(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onAdsStateChanged() {
        MainFragment mainFragment = this.fragment;
        try {
            MyApp myApp = mainFragment.app;
            boolean showAds = true;
            if (myApp != null && myApp.isAdHidden(true)) {
                showAds = false;
            }
            mainFragment.hideAdsButton.setVisibility(showAds ? View.VISIBLE : View.GONE);
            mainFragment.bannerAd.setAdVisible(showAds);
            // The app is read again because applying the pending setting needs its own null check,
            // separate from the one above.
            MyApp myApp2 = mainFragment.app;
            // Apply a timer setting that was waiting for the ads to be hidden
            if (myApp2 != null && myApp2.isAdHidden(true) && !MainFragment.pendingSetting.isEmpty()) {
                mainFragment.setTimerSetting(MainFragment.pendingSetting);
                // Clearing the setting after applying it means a later notification does not apply
                // it again.
                MainFragment.pendingSetting = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
