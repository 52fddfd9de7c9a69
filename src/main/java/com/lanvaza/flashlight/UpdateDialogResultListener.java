/*
 * Handles the answer from the update dialog through the "event" string in the result bundle.
 * Positive, negative and cancel answers go on with runStep(true, true). The neutral answer opens
 * the release notes when the callback reports a non-empty URL, and calls runStep(false, false)
 * instead.
 */
package com.lanvaza.flashlight;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.ads.AdsHelper;

import java.util.Calendar;

public class UpdateDialogResultListener implements FragmentResultListener {
	//
	// Fields
	//

	public final MainActivity.PromptScheduler promptScheduler;
	public final AdsHelper adManager;

	//
	// Methods
	//

	@Override
	public void onFragmentResult(String requestKey, Bundle result) {
		// A missing event reads as empty. An empty or unknown event matches no case, so nothing is
		// stored and the scheduler is not stepped.
		String event = result.getString("event", "");
		switch (event) {
			case "onDialogPositiveClick":
				try {
					if (adManager != null) {
						// Positive, negative and cancel all store the check date and updateCode so
						// the same code is not prompted again; only positive also opens the store.
						adManager.storeDate("update_check", Calendar.getInstance());
						adManager.storeString("update_code", promptScheduler.updateCode);
						adManager.openAppStore(promptScheduler.activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// runStep is outside the try, so the scheduler continues even when storing or
				// opening the store fails, or when adManager is null.
				promptScheduler.runStep(true, true);
				break;
			case "onDialogNegativeClick":
			case "onDialogCancel":
				try {
					if (adManager != null) {
						adManager.storeDate("update_check", Calendar.getInstance());
						adManager.storeString("update_code", promptScheduler.updateCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				promptScheduler.runStep(true, true);
				break;
			case "onDialogNeutralClick":
				try {
					if (adManager != null) {
						String[] urls = adManager.buildLocalizedUrls(
								promptScheduler.owner.getString(R.string.release_notes_url));
						adManager.checkUrls(urls, new AdsHelper.ResultCallback() {
							@Override
							public void onResult(String url, int status, String modified) {
								try {
									if (url != null && !url.isEmpty()) {
										adManager.openCustomTab(
												promptScheduler.activity, url);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after checkUrls returns, not from its callback.
				promptScheduler.runStep(false, false);
				break;
		}
	}

	//
	// Constructors
	//

	public UpdateDialogResultListener(
			MainActivity.PromptScheduler promptScheduler, AdsHelper adManager) {
		this.promptScheduler = promptScheduler;
		this.adManager = adManager;
	}
}
