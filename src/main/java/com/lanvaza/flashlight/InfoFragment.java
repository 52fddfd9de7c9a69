/*
 * Shows the about screen: version text, a line explaining why ads are hidden, a banner ad, and
 * buttons for open-source licences, the store page, a localized web page and the subscription
 * query. onViewCreated wires the views and fills both texts. A long press on the icon toggles
 * debugTapped, which adds the version code and notice details, and refreshes both texts. While the
 * fragment is resumed, an AdStatusListener is registered with MyApp, and onPause removes it. The
 * back press and the back button pop the parent back stack.
 */
package com.lanvaza.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads.AdMobBannerManager;
import app.ads.AdsHelper;
import app.billing.callbacks.AdStatusListener;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.util.Calendar;
import java.util.Objects;

public class InfoFragment
		extends Fragment {
	//
	// Fields
	//

	public static final int DEFAULT_VALUE = 0;
	/**
	 * Reset to false in every onViewCreated, so a recreated view starts without the extra details.
	 */
	public boolean debugTapped = false;
	public Activity activity;
	public MyApp app;
	public TextView versionText;
	public TextView hideAdsText;
	public ImageButton hideAdsButton;
	public FrameLayout adContainer;
	public AdMobBannerManager bannerAd;

	//
	// Methods
	//

	@SuppressLint("DefaultLocale")
	public final void updateVersionText() {
		if (activity != null) {
			PackageManager manager = activity.getPackageManager();
			if (manager != null) {
				try {
					PackageInfo info = manager.getPackageInfo(
							activity.getPackageName(), DEFAULT_VALUE);
					String version = info.versionName;
					if (debugTapped) {
						// With debugTapped set, the code is appended: version 1.4 with code 42
						// shows as "1.4 (42)". API 28 and later read the long version code, and
						// older releases read the int field.
						version = String.format(
								"%s (%d)", version,
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
										info.getLongVersionCode() :
											info.versionCode);
					}
					versionText.setText(version);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void updateHideAdsText() {
		// The text stays empty unless ads are ready and hidden, counting the period. It also stays
		// empty if an outer exception occurs before it is assigned.
		String text = "";
		try {
			if (app != null) {
				String modified;
				AdsHelper adsHelper = app.adManager;
				if (app.adsReady && app.isAdHidden(true)) {
					try {
						// When ads are hidden by the period alone (hideAds false), the period
						// start shows as a numeric date and time. When hiding is paid, the paid
						// string shows instead.
						if (!app.isAdHidden(false)) {
							Calendar c = adsHelper.getPeriodStart(true);
							modified = DateUtils.formatDateTime(activity,
									c.getTimeInMillis(),
									DateUtils.FORMAT_SHOW_TIME |
									DateUtils.FORMAT_SHOW_DATE |
									DateUtils.FORMAT_SHOW_YEAR |
									DateUtils.FORMAT_NUMERIC_DATE);
						} else {
							modified = getString(R.string.info_hide_ads_paid);
							if (debugTapped) {
								try {
									// In debug mode the stored notice modification value is
									// appended after a colon, so paid text P and value v give
									// "P:v".
									modified = String.format("%s:%s",
											modified, app.noticeModified);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						// A failure while building the detail still shows the hide-ads line, just
						// with an empty detail.
						modified = "";
						e.printStackTrace();
					}
					text = String.format(getString(R.string.info_hide_ads),
							modified);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed outside the try so the view is updated even when building the text fails.
		hideAdsText.setText(text);
	}

	public static void closeFragment(InfoFragment fragment) {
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
		return inflater.inflate(R.layout.fragment_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		adContainer = view.findViewById(R.id.adView);
		// The hide-ads button and the banner both follow this one check, made when the view is
		// created.
		boolean showAd = app == null || !app.isAdHidden(true);
		// Views
		hideAdsButton = view.findViewById(R.id.buttonHideAds);
		hideAdsButton.setOnClickListener(hideAdsClickListener);
		hideAdsButton.setVisibility(showAd ?
				View.VISIBLE : View.GONE);
		versionText = view.findViewById(R.id.textViewVersion);
		hideAdsText = view.findViewById(R.id.textViewHideAds);
		ImageView icon = view.findViewById(R.id.imageViewIcon);
		// Banner Ad
		bannerAd = new AdMobBannerManager(activity,
				adContainer, getString(R.string.banner_ad_unit_id_info),
				showAd);
		// Events
		icon.setOnLongClickListener(debugLongClickListener);
		ImageView logo = view.findViewById(R.id.imageViewLogo);
		logo.setOnClickListener(logoClickListener);
		Button ossLicenses = view.findViewById(R.id.buttonOssLicenses);
		ossLicenses.setOnClickListener(ossLicensesListener);
		Button googlePlay = view.findViewById(R.id.buttonGooglePlay);
		googlePlay.setOnClickListener(googlePlayListener);
		ImageButton backButton = view.findViewById(R.id.buttonBack);
		backButton.setOnClickListener(backClickListener);
		debugTapped = false;
		updateVersionText();
		updateHideAdsText();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		requireActivity().getOnBackPressedDispatcher()
				.addCallback(this, backCallback);
		app = (MyApp)Objects.requireNonNull(activity).getApplication();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (app != null) {
			app.removeStateListener(appStateListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (app != null) {
			app.addStateListener(appStateListener);
		}
	}

	//
	// Handlers
	//

	public final OnBackPressedCallback backCallback =
			new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					closeFragment(InfoFragment.this);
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

	public final MyApp.StateListener appStateListener =
			new AdStatusListener(this);

	public final View.OnLongClickListener debugLongClickListener =
			view -> {
				// Toggles rather than sets, so a second long press hides the details again.
				// Returning true consumes the press.
				debugTapped = !debugTapped;
				updateVersionText();
				updateHideAdsText();
				return true;
			};

	public final View.OnClickListener logoClickListener =
			view -> {
				try {
					if (activity != null && app != null) {
						AdsHelper adsHelper = app.adManager;
						if (adsHelper != null) {
							String[] urls = adsHelper.buildLocalizedUrls(
									getString(R.string.appli_ne_url));
							// Only a non-empty URL reported to the callback is opened; otherwise
							// the tap does nothing.
							adsHelper.checkUrls(urls, new AdsHelper.ResultCallback() {
								@Override
								public void onResult(String url, int status, String modified) {
									try {
										if (url != null && !url.isEmpty()) {
											adsHelper.openCustomTab(activity, url);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

	public final View.OnClickListener ossLicensesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Returns early when the fragment has no activity, since the intent needs one as
				// its context.
				if (activity == null) {
					return;
				}
				Intent intent = new Intent(activity, OssLicensesMenuActivity.class);
				intent.putExtra(
						"title", getString(R.string.info_oss_licenses));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public final View.OnClickListener googlePlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing until both the activity and the application have been cached in
			// onCreate.
			if (activity != null && app != null) {
				app.adManager.openAppStore(activity);
			}
		}
	};

	public final View.OnClickListener backClickListener =
			view -> closeFragment(this);
}
