/*
 * Routes dialog results in the consent flow to the ConsentFlow host. A positive click stores
 * privacy policy version -1 and advances. A negative click looks up a reachable localized privacy
 * policy URL and opens it in a custom tab without advancing. A cancel finishes the activity.
 */
package app.billing.callbacks;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentResultListener;

import app.ads.AdsHelper;
import com.lanvaza.flashlight.R;

/**
 * Result listener for the dialog of the consent flow.
 */
public class HideAdsResultListener implements FragmentResultListener {
    public final ConsentFlow host;
    public final AdsHelper adsHelper;

    public HideAdsResultListener(ConsentFlow host, AdsHelper adsHelper) {
        this.host = host;
        this.adsHelper = adsHelper;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // A missing event reads as "", which matches no case, so the result is ignored.
        String event = result.getString("event", "");

        switch (event) {
            case "onDialogPositiveClick":
                try {
                    // Storing the version is skipped when adsHelper is null, but the flow still
                    // advances.
                    if (adsHelper != null)
                        adsHelper.setPrivacyPolicyVersion(-1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                host.advance();
                break;
            case "onDialogNegativeClick":
                try {
                    if ((host.activity != null) && (adsHelper != null)) {
                        // Open the Privacy Policy link if exists.
                        final String[] privacyPolicyUrls = adsHelper.buildLocalizedUrls(host.getString(R.string.privacy_policy_url));
                        adsHelper.checkUrls(privacyPolicyUrls, new AdsHelper.ResultCallback() {
                            @Override
                            public void onResult(@Nullable String url, int code, @Nullable String message) {
                                try {
                                    // A null or empty URL means none is usable, so nothing opens
                                    // and the dialog result is simply dropped.
                                    if ((url != null) && !url.isEmpty())
                                        adsHelper.openCustomTab(host.activity, url);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "onDialogCancel":
                // Cancelling the dialog ends the activity instead of advancing the flow.
                ConsentFlow.finishActivity(host);
                break;
        }
    }
}
