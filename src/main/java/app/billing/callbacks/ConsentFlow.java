/*
 * Runs the start screen as a short, stepped sequence that ends by swapping in the main screen.
 * onCreate records a start date the first time, and onResume registers a listener for the
 * privacy-policy dialog, resets the step counter and calls advance. Step 1 asks the ad helper to
 * check the localized privacy-policy URLs, handing it a callback that holds this fragment; step 2
 * replaces the container with MainFragment. The progress bar, the pending exit runnable and the
 * counter are shared across these calls.
 */
package app.billing.callbacks;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads.AdsHelper;
import prefs.PrefsHelper;
import com.lanvaza.common.ConfOkCancelDialog;
import com.lanvaza.flashlight.MainFragment;
import com.lanvaza.flashlight.MyApp;
import com.lanvaza.flashlight.R;
import com.google.ads.consent.ConsentForm;

import java.util.Calendar;

public class ConsentFlow extends Fragment {
    public static final int INITIAL_STEP;
    public Activity activity;
    /**
     * Step counter: 1 means the URL check is in flight, and any value other than 1 moves on to the
     * main screen.
     */
    public Integer attempts = 0;
    public ConsentForm consentForm;
    public MyApp app;
    public ProgressBar progressBar;
    public Boolean exitPending;
    public TextView versionText;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Advances only while exitPending is true and clears the flag first, so the runnable moves the
     * flow forward once.
     */
    public final Runnable exitRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (ConsentFlow.this.exitPending.booleanValue()) {
                ConsentFlow.this.exitPending = false;
                ConsentFlow.this.advance();
            }
        }
    };

    static {
        INITIAL_STEP = 0;
    }

    /**
     * Finishing is skipped when no activity was captured in onCreate.
     */
    public static void finishActivity(ConsentFlow consentFlow) {
        try {
            Activity activity = consentFlow.activity;
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPrivacyPolicy(ConsentFlow consentFlow) {
        MyApp myApp = consentFlow.app;
        // With no app, or a stored privacypolicy value of -1, no dialog is shown and the flow
        // moves straight to the next step.
        if (myApp == null || PrefsHelper.getPreferences(myApp.adManager.context).getInt("privacypolicy", 0) == -1) {
            consentFlow.advance();
        } else {
            try {
                FragmentManager parentFragmentManager = consentFlow.getParentFragmentManager();
                // The tag lookup keeps a second copy of the dialog from being shown when one is
                // already open.
                if (parentFragmentManager.findFragmentByTag("PrivacyPolicy") == null) {
                    new ConfOkCancelDialog("PrivacyPolicy", consentFlow.getString(R.string.privacy_policy_conf_title), consentFlow.getString(R.string.privacy_policy_conf_message), consentFlow.getString(R.string.privacy_policy_conf_positive), true, consentFlow.getString(R.string.privacy_policy_conf_negative), false, null, false).show(parentFragmentManager, "PrivacyPolicy");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing once the fragment is detached, so late callbacks cannot touch the fragment
     * manager.
     */
    public final void advance() {
        if (isAdded()) {
            try {
                // Drops any posted exitRunnable so a delayed call cannot advance a second time.
                this.handler.removeCallbacks(this.exitRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.attempts = this.attempts + 1;
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                // Progress is attempts times 50, capped at 100: step 1 gives 50 and step 2 gives
                // 100.
                progressBar.setProgress(Math.min((this.attempts * 100) / 2, 100));
            }
            if (this.attempts.intValue() != 1) {
                try {
                    FragmentManager parentFragmentManager = getParentFragmentManager();
                    parentFragmentManager.beginTransaction().replace(R.id.container, new MainFragment()).commit();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            Activity activity = this.activity;
            if (activity != null) {
                MyApp myApp = this.app;
                if (myApp != null) {
                    AdsHelper adsHelper = myApp.adManager;
                    // The flow waits here for ConsentUpdateCallback, which holds this fragment and
                    // the helper.
                    adsHelper.checkUrls(adsHelper.buildLocalizedUrls(getString(R.string.privacy_policy_url)), new ConsentUpdateCallback(this, adsHelper));
                    return;
                }
            }
            // Without an activity or app the URL check is skipped by recursing, which makes this
            // step 2 and opens the main screen.
            advance();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Activity lifecycleActivity = getActivity();
        this.activity = lifecycleActivity;
        MyApp myApp = (MyApp) (lifecycleActivity != null ? lifecycleActivity.getApplication() : null);
        this.app = myApp;
        // Runs only on a fresh start, not on restore, and writes start_date only when the stored
        // value does not parse as a date.
        if (bundle == null && myApp != null) {
            AdsHelper adsHelper = myApp.adManager;
            if (adsHelper.parseDate(PrefsHelper.getPreferences(adsHelper.context).getString("start_date", "")) == null) {
                adsHelper.storeDate("start_date", Calendar.getInstance());
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        AdsHelper adsHelper;
        super.onResume();
        try {
            MyApp myApp = this.app;
            adsHelper = myApp != null ? myApp.adManager : null;
            // Registered on every resume, with this fragment as lifecycle owner, so dialog results
            // arrive only while it is active.
            getParentFragmentManager().setFragmentResultListener("ConfOkCancelDialog:PrivacyPolicy", this, new HideAdsResultListener(this, adsHelper));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resetting to 0 means each resume restarts at step 1 and repeats the URL check.
        this.attempts = INITIAL_STEP;
        advance();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.versionText = (TextView) view.findViewById(R.id.textViewVersion);
        Activity activity = this.activity;
        PackageManager packageManager = null;
        if (activity != null) {
            packageManager = activity.getPackageManager();
        }
        if (packageManager != null) {
            try {
                // A missing package name is only logged, leaving the version text empty.
                this.versionText.setText(packageManager.getPackageInfo(this.activity.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_start, viewGroup, false);
    }
}
