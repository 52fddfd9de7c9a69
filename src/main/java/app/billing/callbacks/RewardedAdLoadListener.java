/*
 * Finishes a rewarded ad load for the free hide-ads flow. Both outcomes clear progressShown and
 * dismiss the "FreeHideAdsProgress" dialog. A failure then shows a long error toast. A loaded ad
 * is stored on the activity, given the dismiss callback, and shown at once with a
 * RewardEarnedListener, and both listeners reach the activity through this one.
 */
package app.billing.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.lanvaza.common.CustProgressDialog;
import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdLoadListener extends RewardedAdLoadCallback {
    public final MainActivity activity;

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        MainActivity.progressShown = false;
        CustProgressDialog.dismissByTag(this.activity.getSupportFragmentManager(), "FreeHideAdsProgress");
        try {
            // The toast is wrapped, so a failure while building it is only logged.
            Activity host = this.activity;
            Toast.makeText(host, host.getString(R.string.free_hide_ads_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Stored on the activity first, so RewardedAdDismissCallback clears this same field on
        // dismissal and the show call below reads it.
        this.activity.rewardedAd = rewardedAd;
        rewardedAd.setFullScreenContentCallback(new RewardedAdDismissCallback(this));
        MainActivity.progressShown = false;
        CustProgressDialog.dismissByTag(this.activity.getSupportFragmentManager(), "FreeHideAdsProgress");
        this.activity.rewardedAd.show(this.activity, new RewardEarnedListener(this));
    }

    public RewardedAdLoadListener(MainActivity activity) {
        this.activity = activity;
    }
}
