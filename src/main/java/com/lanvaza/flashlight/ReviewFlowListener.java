package com.lanvaza.flashlight;

import c4.p_2;

import java.util.Calendar;

/**
 * After the review flow completes, stores review_date and resumes with runStep(true, true);
 * runStep runs even if storing fails.
 */
public class ReviewFlowListener
		implements c4.a_2<Void> {
	//
	// Fields
	//

	public final ReviewRequestListener requestListener;

	//
	// Methods
	//

	@Override
	public void b(p_2 task) {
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
