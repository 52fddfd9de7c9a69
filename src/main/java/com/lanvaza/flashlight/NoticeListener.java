/*
 * Decides, from a checked notice URL, whether to show the notice dialog or move the prompt
 * scheduler on. The modified value is saved on the scheduler first, whichever branch follows.
 */
package com.lanvaza.flashlight;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads.AdsHelper;

import com.lanvaza.common.ConfWebViewDialog;

import java.net.HttpURLConnection;
import java.util.Calendar;

import prefs.PrefsHelper;

public class NoticeListener
		implements AdsHelper.ResultCallback {
	//
	// Fields
	//

	public final MainActivity.PromptScheduler promptScheduler;
	public final AdsHelper adManager;

	//
	// Methods
	//

	@Override
	public void onResult(String url, int status, String modified) {
		try {
			promptScheduler.pendingNoticeModified = modified;
			SharedPreferences prefs =
					PrefsHelper.getPreferences(adManager.context);
			String oldModified = prefs.getString("notice_modified", "");
			// The notice shows for a non-empty URL answered with HTTP 200 whose modified value is
			// empty or differs from the stored "notice_modified". For example, a stored "A" and a
			// received "A" skip it.
			if (url != null && !url.isEmpty() &&
					status == HttpURLConnection.HTTP_OK && (modified == null || modified.isEmpty() ||
					!modified.equals(oldModified))) {
				FragmentManager fm = promptScheduler.owner.getSupportFragmentManager();
				Fragment existing = fm.findFragmentByTag("Notice");
				// An existing "Notice" fragment means one is already open, so no second one is
				// added. The scheduler is not advanced in this branch.
				if (existing == null) {
					new ConfWebViewDialog("Notice", url, promptScheduler.owner.getString(android.R.string.ok),
							true, "", false, "", false).show(fm, "Notice");
				}
			} else {
				adManager.storeDate("notice_date", Calendar.getInstance());
				promptScheduler.advance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// Constructors
	//

	public NoticeListener(
			MainActivity.PromptScheduler promptScheduler, AdsHelper adManager) {
		this.promptScheduler = promptScheduler;
		this.adManager = adManager;
	}
}
