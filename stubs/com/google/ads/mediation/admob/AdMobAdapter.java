// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// the class only names the AdMob network whose extras an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
