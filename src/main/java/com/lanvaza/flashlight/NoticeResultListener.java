package com.lanvaza.flashlight;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.ads.AdsHelper;

import java.util.Calendar;

/**
 * Resumes the prompt sequence from the notice dialog's events. Closing the dialog stores the
 * shown article's published time (NoticeListener keeps it in pendingNoticeModified), so it is not shown again.
 */
public class NoticeResultListener implements FragmentResultListener {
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
		String event = result.getString("event", "");
		switch (event) {
			case "onDialogPositiveClick":
			case "onDialogCancel":
				try {
					if (adManager != null) {
						adManager.storeString("notice_modified", promptScheduler.pendingNoticeModified);
						adManager.storeDate("notice_date", Calendar.getInstance());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				promptScheduler.runStep(true, true);
				break;
		}
	}

	//
	// Constructors
	//

	public NoticeResultListener(
			MainActivity.PromptScheduler promptScheduler, AdsHelper adManager) {
		this.promptScheduler = promptScheduler;
		this.adManager = adManager;
	}
}
