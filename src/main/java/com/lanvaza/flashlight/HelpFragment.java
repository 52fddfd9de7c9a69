/*
 * Shows the help screen with an optional banner ad and a button that starts the subscription query
 * in MainActivity. onCreate caches the activity and application and registers a back handler.
 * onViewCreated decides once, from MyApp.isAdHidden(true), whether ads show, then wires the views.
 * While the fragment is resumed, an AdsVisibilityRefresher is registered with MyApp so ad-state
 * changes reach it, and onPause removes it again. Both the system back press and the back button
 * pop the parent fragment manager's back stack.
 */
package com.lanvaza.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads.AdMobBannerManager;
import app.billing.callbacks.AdsVisibilityRefresher;

import java.util.Objects;

public class HelpFragment
		extends Fragment {
	//
	// Fields
	//

	public static final int DEFAULT_VALUE = 0;
	public Activity activity;
	public MyApp app;
	public ImageButton backButton;
	public FrameLayout adContainer;
	public ImageButton hideAdsButton;
	public AdMobBannerManager bannerAd;

	//
	// Methods
	//

	public static void closeFragment(HelpFragment fragment) {
		// Exceptions from popping, such as those from a fragment that is no longer attached, are
		// printed rather than thrown.
		try {
			FragmentManager fm = fragment.getParentFragmentManager();
			fm.popBackStack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// Overrides
	//

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_help, container, false);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adContainer = view.findViewById(R.id.adView);
		// Ads show when app is null or when neither the hideAds flag nor the ad helper's period
		// hides them.
		boolean showAd = app == null || !app.isAdHidden(true);
		// Views
		hideAdsButton = view.findViewById(R.id.buttonHideAds);
		hideAdsButton.setOnClickListener(hideAdsClickListener);
		hideAdsButton.setVisibility(showAd ?
				View.VISIBLE : View.GONE);
		// Banner Ad
		bannerAd = new AdMobBannerManager(activity,
				adContainer, getString(R.string.banner_ad_unit_id_help),
				showAd);
		// Events
		ScrollView scrollView = view.findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(scrollTouchListener);
		backButton = view.findViewById(R.id.buttonBack);
		backButton.setOnClickListener(backClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Because this fragment is passed as lifecycle owner, the callback is removed when the
		// fragment is destroyed.
		requireActivity().getOnBackPressedDispatcher()
				.addCallback(this, backCallback);
		app = (MyApp)Objects.requireNonNull(
				activity).getApplication();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (app != null) {
			app.removeStateListener(visibilityRefresher);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// addStateListener skips a listener that is already present, so repeated resumes do not
		// add duplicates.
		if (app != null) {
			app.addStateListener(visibilityRefresher);
		}
	}

	//
	// Handlers
	//

	public final OnBackPressedCallback backCallback =
			new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					closeFragment(HelpFragment.this);
				}
			};

	public final View.OnClickListener hideAdsClickListener =
			view -> {
				try {
					if (activity instanceof MainActivity) {
						MainActivity ma = (MainActivity)activity;
						ma.querySubscriptions();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

	public final MyApp.StateListener visibilityRefresher =
			new AdsVisibilityRefresher(this);

	public final View.OnClickListener backClickListener =
			view -> closeFragment(this);

	@SuppressLint("ClickableViewAccessibility")
	public final View.OnTouchListener scrollTouchListener =
			(view, motionEvent) -> {
				try {
					// Each touch restarts the fade. The back button waits 2000 ms, then goes from
					// 10% to full opacity over 2000 ms and keeps the final state.
					AlphaAnimation fade = new AlphaAnimation(0.1f, 1.0f);
					fade.setDuration(2000);
					fade.setStartOffset(2000);
					fade.setFillAfter(true);
					backButton.startAnimation(fade);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
				return false;
			};
}
