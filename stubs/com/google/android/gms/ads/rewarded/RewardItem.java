// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
