/*
 * Clears the activity's rewardedAd field when the shown rewarded ad is dismissed. It reaches the
 * activity through the RewardedAdLoadListener that attached it.
 */
package app.billing.callbacks;

import com.google.android.gms.ads.FullScreenContentCallback;

public class RewardedAdDismissCallback extends FullScreenContentCallback {
    public final RewardedAdLoadListener owner;

    @Override
    public void onAdDismissedFullScreenContent() {
        this.owner.activity.rewardedAd = null;
    }

    public RewardedAdDismissCallback(RewardedAdLoadListener owner) {
        super();
        this.owner = owner;
    }
}
