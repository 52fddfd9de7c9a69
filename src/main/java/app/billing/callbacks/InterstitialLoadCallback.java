/*
 * Completes the load of one interstitial slot. A loaded ad is stored in the shared static array
 * and its adLoading flag cleared, while a failed load only clears the flag. With showAfterLoad
 * set, the activity is asked to show the ad by its id right after it is stored.
 */
package app.billing.callbacks;

import androidx.annotation.NonNull;

import com.lanvaza.flashlight.MainActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final MainActivity activity;
    /**
     * adIndex selects the slot in both interstitialAds and adLoading, while adId is only passed on
     * to showInterstitial.
     */
    public final int adIndex;
    public final boolean showAfterLoad;
    public final int adId;

    public InterstitialLoadCallback(MainActivity activity, int adIndex, boolean showAfterLoad, int adId) {
        super();
        this.activity = activity;
        this.adIndex = adIndex;
        this.showAfterLoad = showAfterLoad;
        this.adId = adId;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        // The slot is filled before showInterstitial runs below.
        MainActivity.interstitialAds[adIndex] = interstitialAd;
        MainActivity.adLoading[adIndex] = false;

        if (showAfterLoad) {
            activity.showInterstitial(adId);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // The slot keeps whatever it held before, and only the loading flag is reset.
        MainActivity.adLoading[adIndex] = false;
    }
}
