package com.lanvaza.flashlight;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import ads.AdTypes;

/**
 * Consent form of the drawer's privacy-policy item. A closed form stores the status and the
 * policy version (1 personalized, 2 non-personalized, 0 no consent); a form that fails falls back
 * to opening the policy page.
 */
public class ConsentFormCallback
		extends ConsentFormListener {
	public final ConsentUpdateListener listener;

	@Override
	public void onConsentFormLoaded() {
		try {
			listener.callback.activity.consentForm.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
		try {
			MainActivity activity = listener.callback.activity;
			ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
			int version = 0;
			if (consentStatus == ConsentStatus.PERSONALIZED)
				version = 1;
			else if (consentStatus == ConsentStatus.NON_PERSONALIZED)
				version = 2;
			listener.callback.adManager.setPrivacyPolicyVersion(version);
			activity.loadInterstitial(AdTypes.ID_POLICY, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConsentFormError(String errorDescription) {
		listener.onConsentUpdated();
	}

	public ConsentFormCallback(ConsentUpdateListener listener) {
		this.listener = listener;
	}
}
