/*
 * Starts the consent step once a URL has been resolved. A non-empty URL triggers a consent info
 * update for the app's publisher ID, and a ConsentUpdateListener carries that URL on to the next
 * step.
 */
package com.lanvaza.flashlight;

import app.ads.AdsHelper;

import com.google.ads.consent.ConsentInformation;

public class ConsentCallback
		implements AdsHelper.ResultCallback {
	public final MainActivity activity;
	public final AdsHelper adManager;

	//
	// Methods
	//

	@Override
	public void onResult(String url, int statusCode, String modified) {
		try {
			// A null or empty URL ends the flow here, and no consent request is made.
			if (url != null && !url.isEmpty()) {
				String[] publisherIds = {activity.getString(R.string.pub_id)};
				ConsentInformation.getInstance(activity).requestConsentInfoUpdate(
						publisherIds, new ConsentUpdateListener(
								ConsentCallback.this, url));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// Constructors
	//

	public ConsentCallback(MainActivity activity, AdsHelper adManager) {
		this.activity = activity;
		this.adManager = adManager;
	}
}
