/*
 * Continues the consent flow after the consent status update. Requests from the EEA or an unknown
 * location get a consent form, which is built with the URL and stored on the activity. Every other
 * outcome, including a failed update, goes straight to onConsentUpdated, which opens the URL in a
 * custom tab and loads the policy interstitial.
 */
package com.lanvaza.flashlight;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import ads.AdTypes;

public class ConsentUpdateListener
		implements ConsentInfoUpdateListener {
	//
	// Fields
	//

	public final ConsentCallback callback;
	public final String url;

	//
	// Methods
	//

	void onConsentUpdated() {
		try {
			callback.adManager.openCustomTab(callback.activity, url);
			callback.activity.loadInterstitial(AdTypes.ID_POLICY, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConsentInfoUpdated(ConsentStatus consentStatus) {
		try {
			if (ConsentInformation.getInstance(callback.activity).isRequestLocationInEeaOrUnknown()) {
				callback.activity.consentForm =
						callback.adManager.buildConsentForm(
								callback.activity, url, new ConsentFormCallback(this));
				callback.activity.consentForm.load();
			} else {
				onConsentUpdated();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailedToUpdateConsentInfo(String errorDescription) {
		// A failed update is treated like a completed one, so the URL still opens.
		onConsentUpdated();
	}

	//
	// Constructors
	//

	public ConsentUpdateListener(ConsentCallback callback, String url) {
		this.callback = callback;
		this.url = url;
	}
}
