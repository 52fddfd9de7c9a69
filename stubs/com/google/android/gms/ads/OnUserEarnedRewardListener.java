// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// told when a rewarded ad grants its reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
