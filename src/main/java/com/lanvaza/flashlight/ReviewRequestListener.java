package com.lanvaza.flashlight;

import app.ads.AdsHelper;

import c4.p_2;

import com.google.android.play.core.review.ReviewInfo;

public class ReviewRequestListener
		implements c4.a_2<ReviewInfo> {
	//
	// Fields
	//

	public final MainActivity.PromptScheduler promptScheduler;
	public final z3.e_2 reviewManager;
	public final AdsHelper adManager;

	//
	// Methods
	//

	@Override
	public void b(p_2 task) {
		// Ignored unless a step is in progress. Clearing the flag first stops a second callback
		// from advancing twice.
		if (!promptScheduler.inProgress) {
			return;
		}
		promptScheduler.inProgress = false;
		try {
			if (task.d()) {
				ReviewInfo reviewInfo = (ReviewInfo) task.c();
				reviewManager.a(
						promptScheduler.activity, reviewInfo)
						.a(new ReviewFlowListener(this));
				// On this path ReviewFlowListener resumes the sequence, so advance() is reached
				// only on failure or exception.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		promptScheduler.advance();
	}

	//
	// Constructors
	//

	public ReviewRequestListener(
			MainActivity.PromptScheduler promptScheduler,
			z3.e_2 reviewManager,
			AdsHelper adManager) {
		this.promptScheduler = promptScheduler;
		this.reviewManager = reviewManager;
		this.adManager = adManager;
	}
}
