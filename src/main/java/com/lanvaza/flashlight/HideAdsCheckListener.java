package com.lanvaza.flashlight;

import c4.p_2;

/**
 * Completion listener for MainActivity.HideAdsCheck. The store fallback is skipped when adManager
 * is null, and exceptions are printed rather than thrown.
 */
public class HideAdsCheckListener
		implements c4.a_2<Void> {
	public final MainActivity.HideAdsCheck listenerOwner;

	// Opens the store page when the task did not succeed
	@Override
	public void b(p_2 task) {
		try {
			if (listenerOwner.adManager != null && !task.d()) {
				listenerOwner.adManager.openAppStore(
						listenerOwner.activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// Constructors
	//

	public HideAdsCheckListener(MainActivity.HideAdsCheck listenerOwner) {
		this.listenerOwner = listenerOwner;
	}
}
