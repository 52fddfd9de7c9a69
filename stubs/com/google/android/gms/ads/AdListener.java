// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// the banner stand-in never fails, so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
