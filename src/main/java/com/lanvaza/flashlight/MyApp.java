/*
 * Holds the process-wide ad state: the hideAds flag, whether ads are ready, the notice values, and
 * the AdsHelper created in onCreate. Screens register StateListeners while visible. setHideAds and
 * a main-thread poller that watches the ad helper's period both call notifyStateListeners. The
 * process lifecycle observer only logs, and keeps started true between start and stop.
 */
package com.lanvaza.flashlight;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AdsHelper;

import java.util.ArrayList;
import java.util.List;

public class MyApp
		extends Application implements DefaultLifecycleObserver {
	public boolean started;
	public AdsHelper adManager;
	public boolean hideAds = false;
	public boolean adsReady = false;
	public String noticeModified = null;
	public String noticeDate = null;

	//
	// Override Base Methods
	//

	public boolean isAdHidden(boolean includePeriod) {
		// hideAds set to true is enough on its own, and the period is consulted only when asked.
		// For example, with hideAds false and the period active, includePeriod true gives true and
		// includePeriod false gives false.
		boolean hide = hideAds;
		if (includePeriod && !hide) {
			hide = adManager.isWithinPeriod();
		}
		return hide;
	}

	@Override
	public void onCreate() {
		// adManager is set before anything else so that isAdHidden and the poller can use it.
		adManager = new AdsHelper(getApplicationContext(), false);
		super.onCreate();
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		// Starts the poll loop at once; statePoller reposts itself after that.
		mainHandler.post(statePoller);
	}

	@Override // DefaultLifecycleObserver
	public void onResume(LifecycleOwner owner) {
		Log.d("Lifecycle", "ON_RESUME");
	}

	@Override // DefaultLifecycleObserver
	public void onDestroy(LifecycleOwner owner) {
	}

	@Override // DefaultLifecycleObserver
	public void onCreate(LifecycleOwner owner) {
		Log.d("Lifecycle", "ON_CREATE");
	}

	@Override // DefaultLifecycleObserver
	public void onPause(LifecycleOwner owner) {
		Log.d("Lifecycle", "ON_PAUSE");
	}

	@Override // DefaultLifecycleObserver
	public void onStart(LifecycleOwner owner) {
		Log.d("Lifecycle", "ON_START");
		started = true;
	}

	@Override // DefaultLifecycleObserver
	public void onStop(LifecycleOwner owner) {
		Log.d("Lifecycle", "ON_STOP");
		started = false;
	}

	// Notified on the main thread whenever the ad-hiding state changes
	public interface StateListener {
		void onAdsStateChanged();
	}

	public final List<MyApp.StateListener> stateListeners = new ArrayList<>();

	public void addStateListener(MyApp.StateListener stateListener) {
		if (stateListener == null) {
			return;
		}
		try {
			if (stateListeners.indexOf(stateListener) < 0) {
				stateListeners.add(stateListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void notifyStateListeners() {
		Handler handler = new Handler(Looper.getMainLooper());
		for (MyApp.StateListener listener : stateListeners) {
			try {
				// Callers off the main thread get each listener posted to the main looper, so
				// listeners always run on the main thread.
				if (!Thread.currentThread().equals(
						Looper.getMainLooper().getThread())) {
					handler.post(listener::onAdsStateChanged);
				} else {
					listener.onAdsStateChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeStateListener(MyApp.StateListener stateListener) {
		if (stateListener == null) {
			return;
		}
		try {
			int index = stateListeners.indexOf(stateListener);
			if (index >= 0) {
				stateListeners.remove(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHideAds(boolean value) {
		hideAds = value;
		if (!value) {
			// Clearing hideAds also drops the notice values. Listeners are notified even when the
			// value did not change.
			noticeModified = noticeDate = null;
		}
		notifyStateListeners();
	}

	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The last period state seen by statePoller. It starts false, so a period that is active at
	 * start-up counts as a change.
	 */
	public boolean adsHiddenState = false;

	// Checks the ad-hiding period every 10 seconds and notifies on change
	public final Runnable statePoller = new Runnable() {
		@Override
		public void run() {
			try {
				AdsHelper adsHelper = adManager;
				if (adsHelper != null) {
					boolean state = adsHelper.isWithinPeriod();
					if (adsHiddenState != state) {
						adsHiddenState = state;
						notifyStateListeners();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reposted after every run, including a run where the check threw.
			mainHandler.postDelayed(this, 10000);
		}
	};
}
