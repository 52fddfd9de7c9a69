package com.lanvaza.flashlight;

import app.ads.AdsHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener for the review flow that MainActivity.requestReview launches. The store
 * fallback is skipped when adManager is null, and exceptions are printed rather than thrown.
 */
public class HideAdsCheckListener
		implements OnCompleteListener<Void> {
	public final MainActivity activity;
	public final AdsHelper adManager;

	// Opens the store page when the task did not succeed
	@Override
	public void onComplete(Task<Void> task) {
		try {
			if (adManager != null && !task.isSuccessful()) {
				adManager.openAppStore(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// Constructors
	//

	public HideAdsCheckListener(MainActivity activity, AdsHelper adManager) {
		this.activity = activity;
		this.adManager = adManager;
	}
}
