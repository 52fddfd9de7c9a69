package app.billing.callbacks;

import com.lanvaza.flashlight.MainActivity;

/**
 * Defers a call to setHideAdsMenuVisible with the two flags captured at construction, passed in
 * the same order.
 */
public final class UiUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean hideAds;
    public final boolean hideAdsSubs;

    @Override
    public final void run() {
        this.activity.setHideAdsMenuVisible(hideAds, hideAdsSubs);
    }

    public UiUpdateRunnable(MainActivity mainActivity, boolean hideAds, boolean hideAdsSubs) {
        this.activity = mainActivity;
        this.hideAds = hideAds;
        this.hideAdsSubs = hideAdsSubs;
    }
}
