/*
 * Acts on the button a user chose in a dialog delivered as a fragment result. The positive and
 * neutral buttons first store the current time as conf_hideads. Positive then starts a
 * subscription query and neutral loads a rewarded ad. A cancel queries subscriptions without
 * storing the time.
 */
package app.billing.callbacks;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.lanvaza.flashlight.MainActivity;
import com.lanvaza.flashlight.MainFragment;

import app.ads.AdsHelper;

import java.util.Calendar;

public class PrivacyResultListener implements FragmentResultListener {
    public final AdsHelper adsHelper;
    public final MainFragment fragment;

    public PrivacyResultListener(MainFragment mainFragment, AdsHelper adsHelper) {
        this.fragment = mainFragment;
        this.adsHelper = adsHelper;
    }

    @Override // androidx.fragment.app.FragmentResultListener
    public void onFragmentResult(String requestKey, Bundle bundle) {
        // A missing event becomes an empty string, which falls to the default case and does
        // nothing.
        String event = bundle.getString("event", "");
        switch (event) {
            case "onDialogPositiveClick":
                AdsHelper adsHelper = this.adsHelper;
                if (adsHelper != null) {
                    adsHelper.storeDate("conf_hideads", Calendar.getInstance());
                }
                Activity activity = this.fragment.activity;
                // The follow-up runs only when the fragment's activity is a MainActivity;
                // otherwise only the date, if any, is stored.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).querySubscriptions();
                    return;
                }
                return;
            case "onDialogNeutralClick":
                AdsHelper adsHelper2 = this.adsHelper;
                if (adsHelper2 != null) {
                    adsHelper2.storeDate("conf_hideads", Calendar.getInstance());
                }
                Activity activity2 = this.fragment.activity;
                if (activity2 instanceof MainActivity) {
                    ((MainActivity) activity2).loadRewardedAd();
                    return;
                }
                return;
            // Unlike the two buttons, a cancel leaves conf_hideads untouched.
            case "onDialogCancel":
                Activity activity3 = this.fragment.activity;
                if (activity3 instanceof MainActivity) {
                    ((MainActivity) activity3).querySubscriptions();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
