/*
 * Keeps the info screen's ad controls in step with the app's ad state. When notified, it shows the
 * hide-ads button and banner unless the app reports ads hidden, then refreshes the button text.
 */
package app.billing.callbacks;

import android.view.View;

import com.lanvaza.flashlight.InfoFragment;
import com.lanvaza.flashlight.MyApp;

public final class AdStatusListener implements MyApp.StateListener {
    public final InfoFragment host;

    public AdStatusListener(InfoFragment host) {
        this.host = host;
    }

    @Override
    public final void onAdsStateChanged() {
        final InfoFragment fragment = host;

        try {
            MyApp app = fragment.app;
            // A missing app counts as ads not hidden, so both controls stay visible.
            boolean show = (app == null) || !app.isAdHidden(true);
            fragment.hideAdsButton.setVisibility(show ? View.VISIBLE : View.GONE);
            fragment.bannerAd.setAdVisible(show);
            fragment.updateHideAdsText();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
