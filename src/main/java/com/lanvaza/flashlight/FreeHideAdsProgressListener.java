package com.lanvaza.flashlight;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

/**
 * Result listener of the "FreeHideAdsProgress" progress dialog (key
 * "CustProgressDialog:FreeHideAdsProgress"). A cancelled dialog is not brought back by onResume.
 */
public final class FreeHideAdsProgressListener implements FragmentResultListener {
	public final MainActivity activity;

	public FreeHideAdsProgressListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
		if ("onDialogCancel".equals(result.getString("event", "")))
			MainActivity.progressShown = false;
	}
}
