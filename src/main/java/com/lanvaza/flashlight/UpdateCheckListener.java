/*
 * Turns an update check into either an update prompt or a step forward for the prompt scheduler.
 * The dialog appears only for an available update that allows the immediate type and whose version
 * code differs from the stored "update_code". Every case that fails these checks, including an
 * exception, falls through to advance.
 */
package com.lanvaza.flashlight;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads.AdsHelper;

import com.lanvaza.common.ConfOkCancelDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import prefs.PrefsHelper;

public class UpdateCheckListener
		implements OnSuccessListener<AppUpdateInfo> {
	//
	// Fields
	//

	public final MainActivity.PromptScheduler promptScheduler;
	public final AdsHelper adManager;

	//
	// Methods
	//

	@Override
	public void onSuccess(AppUpdateInfo appUpdateInfo) {
		// Handled only while the scheduler is in progress. The flag is cleared first, so a
		// repeated callback does nothing.
		if (promptScheduler.inProgress) {
			promptScheduler.inProgress = false;
			if (appUpdateInfo.updateAvailability() ==
					UpdateAvailability.UPDATE_AVAILABLE) {
				if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
					try {
						// The code is kept as a string because it is compared with, and stored as,
						// a preference string.
						int code = appUpdateInfo.availableVersionCode();
						// updateCode is compared with the stored "update_code".
						// UpdateDialogResultListener stores it once the dialog is answered, so an
						// answered code is not offered again.
						promptScheduler.updateCode = Integer.toString(code);
						if (!PrefsHelper.getPreferences(adManager.context).getString(
								"update_code", "").equals(promptScheduler.updateCode)) {
							// Takes two decimal digits per part and drops the last two digits, so
							// code 1020304 gives 1.2.3.
							String version = String.format(
									"%d.%d.%d",
									code / 1000000 % 100,
									code / 10000 % 100,
									code / 100 % 100);
							FragmentManager fm = promptScheduler.owner.getSupportFragmentManager();
							Fragment existing = fm.findFragmentByTag("UpdateCheck");
							// An open "UpdateCheck" dialog is not duplicated, and the return below
							// still skips advance.
							if (existing == null) {
								new ConfOkCancelDialog(
										"UpdateCheck",
										promptScheduler.owner.getString(R.string.update_check_title),
										String.format(promptScheduler.owner.getString(R.string.update_check_message), version),
										promptScheduler.owner.getString(R.string.update_check_positive), true,
										promptScheduler.owner.getString(android.R.string.cancel), true,
										promptScheduler.owner.getString(R.string.update_check_neutral),
										true).show(fm, "UpdateCheck");
							}
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			promptScheduler.advance();
		}
	}

	//
	// Constructors
	//

	public UpdateCheckListener(
			MainActivity.PromptScheduler promptScheduler, AdsHelper adManager) {
		this.promptScheduler = promptScheduler;
		this.adManager = adManager;
	}
}
