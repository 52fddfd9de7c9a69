/*
 * Runs when the review flow finishes. It records "review_date" whether or not the task succeeded,
 * then calls runStep(true, true) outside the try, so the scheduler continues even if storing the
 * date fails.
 */
package com.lanvaza.flashlight;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;

public class ReviewFlowListener
		implements OnCompleteListener<Void> {
	//
	// Fields
	//

	public final ReviewRequestListener requestListener;

	//
	// Methods
	//

	@Override
	public void onComplete(Task<Void> task) {
		try {
			requestListener.adManager.storeDate("review_date", Calendar.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestListener.promptScheduler.runStep(true, true);
	}

	//
	// Constructors
	//

	public ReviewFlowListener(ReviewRequestListener requestListener) {
		this.requestListener = requestListener;
	}
}
