// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// told when a rewarded ad load ends.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
