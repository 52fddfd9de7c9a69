/*
 * Handles the review request result for the prompt scheduler. On success it launches the review
 * flow and leaves the next step to ReviewFlowListener. On failure or any exception it calls
 * advance directly.
 */
package com.lanvaza.flashlight;

import app.ads.AdsHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

public class ReviewRequestListener
		implements OnCompleteListener<ReviewInfo> {
	//
	// Fields
	//

	public final MainActivity.PromptScheduler promptScheduler;
	public final ReviewManager reviewManager;
	public final AdsHelper adManager;

	//
	// Methods
	//

	@Override
	public void onComplete(Task<ReviewInfo> task) {
		// A result is handled only while inProgress is set, and the flag is cleared at once, so a
		// late or second result is ignored.
		if (!promptScheduler.inProgress) {
			return;
		}
		promptScheduler.inProgress = false;
		try {
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				reviewManager.launchReviewFlow(
						promptScheduler.activity, reviewInfo)
						.addOnCompleteListener(new ReviewFlowListener(this));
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
			ReviewManager reviewManager,
			AdsHelper adManager) {
		this.promptScheduler = promptScheduler;
		this.reviewManager = reviewManager;
		this.adManager = adManager;
	}
}
