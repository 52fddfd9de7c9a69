package app.billing.callbacks;

import com.lanvaza.flashlight.HelpFragment;
import com.lanvaza.flashlight.MyApp;

/**
 * Shows or hides the help screen's hide-ads button and banner together. Both follow one flag, so
 * they never disagree.
 */
public final class AdsVisibilityRefresher implements MyApp.StateListener {
    public final HelpFragment helpFragment;

    public AdsVisibilityRefresher(HelpFragment helpFragment) {
        this.helpFragment = helpFragment;
    }

    @Override
    public final void onAdsStateChanged() {
        HelpFragment helpFragment = this.helpFragment;
        try {
            MyApp myApp = helpFragment.app;
            boolean showAds = true;
            // A missing app counts as ads not hidden, so the button and banner stay visible.
            if (myApp != null && myApp.isAdHidden(true)) {
                showAds = false;
            }
            // 0 is View.VISIBLE and 8 is View.GONE, so the hidden button takes up no layout space.
            helpFragment.hideAdsButton.setVisibility(showAds ? 0 : 8);
            helpFragment.bannerAd.setAdVisible(showAds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
