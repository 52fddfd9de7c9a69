/*
 * Keeps the help screen's hide-ads button and banner in step with the app's ad state: on each
 * notification it asks the fragment's app whether ads are hidden and shows or hides both together.
 */
package app.billing.callbacks;

import android.view.View;

import com.lanvaza.flashlight.HelpFragment;
import com.lanvaza.flashlight.MyApp;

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
            // Ads default to shown, so a null app leaves both visible; only an app reporting ads
            // hidden turns them off.
            boolean showAds = true;
            if (myApp != null && myApp.isAdHidden(true)) {
                showAds = false;
            }
            // GONE rather than INVISIBLE, so the hidden button takes up no layout space.
            helpFragment.hideAdsButton.setVisibility(showAds ? View.VISIBLE : View.GONE);
            helpFragment.bannerAd.setAdVisible(showAds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
