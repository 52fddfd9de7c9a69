/*
 * Frees one slot of the shared static interstitial array and asks the activity to preload
 * interstitials. It does this when the ad is dismissed, when it fails to show, and as soon as it
 * starts showing.
 */
package app.billing.callbacks;

import com.lanvaza.flashlight.MainActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialDismissCallback extends FullScreenContentCallback {
    public final MainActivity activity;
    /**
     * Index of this ad's slot in MainActivity.interstitialAds.
     */
    public final int adIndex;

    @Override
    public void onAdDismissedFullScreenContent() {
        MainActivity.interstitialAds[this.adIndex] = null;
        this.activity.preloadInterstitials();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        MainActivity.interstitialAds[this.adIndex] = null;
        this.activity.preloadInterstitials();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Clearing on show, not only on dismissal, means preloadInterstitials is called while this
        // ad is still on screen.
        MainActivity.interstitialAds[this.adIndex] = null;
        this.activity.preloadInterstitials();
    }

    public InterstitialDismissCallback(MainActivity mainActivity, int adIndex) {
        this.activity = mainActivity;
        this.adIndex = adIndex;
    }
}
