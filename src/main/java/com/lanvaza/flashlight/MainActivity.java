/*
 * Hosts the flashlight's main screen: a drawer menu, a ConsentFlow fragment added on first
 * creation, and the wiring between billing, interstitial and rewarded ads, in-app review and timed
 * prompts. Purchase state is re-queried through refreshPurchaseState on creation and then every 30
 * seconds by refreshTask while the activity is resumed. That method makes sure a connected
 * BillingClientManager exists before it hands off to queryHideAdsThen and HistoryQueryRunnable.
 * Interstitials live in static slots indexed by id - 1: loadInterstitial fills a slot and can mark
 * it pending, and showInterstitial(9) on resume shows the pending ad unless showAppealDialog puts
 * the hide-ads appeal in its place. PromptScheduler is an inner hourly state machine that steps
 * through an update check, a review request and a notice check. Dialog results come back through
 * fragment result listeners registered in onResume, keyed by dialog tag.
 */
package com.lanvaza.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import ads.AdTypes;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.lanvaza.common.ConfOkCancelDialog;
import com.lanvaza.common.CustProgressDialog;
import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import events.EventLogger;

import prefs.PrefsHelper;

import app.ads.AdsHelper;
import app.ads.BillingClientManager;

import app.billing.callbacks.ChoiceDialogListener;
import app.billing.callbacks.HideAdsBottomSheetDialog;
import app.billing.callbacks.HistoryQueryRunnable;
import app.billing.callbacks.InterstitialDismissCallback;
import app.billing.callbacks.InterstitialLoadCallback;
import app.billing.callbacks.MainResultListener;
import app.billing.callbacks.PurchaseQueryListener;
import app.billing.callbacks.ResetAdFlagRunnable;
import app.billing.callbacks.RewardedAdLoadListener;
import app.billing.callbacks.SkuDetailsCallback;
import app.billing.callbacks.PurchaseDoneCallback;
import app.billing.callbacks.ConsentFlow;
import app.billing.callbacks.UiUpdateRunnable;
import app.billing.callbacks.NoticeShowListener;
import app.billing.callbacks.NoticeUpdateListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it is shared by every instance of the activity and by the billing callbacks;
     * querySubscriptions clears it before each query and showSkuDialog hands it to the bottom
     * sheet.
     */
    public static final List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Set by querySubscriptions before the async SKU query starts, so a second request made while
     * one is running is refused.
     */
    public static boolean subsQueryInProgress = false;
    /**
     * Cleared in onPause together with dismissing the "Billing" progress dialog, so a purchase
     * interrupted by leaving the screen doesn't leave the flag set.
     */
    public static boolean billingInProgress = false;
    /**
     * Records that showProgressDialog(false) has shown the free-hide-ads progress dialog; onPause
     * dismisses that dialog and onResume's showProgressDialog(true) re-shows it only when this is
     * set.
     */
    public static boolean progressShown = false;
    /**
     * One slot per interstitial type, indexed by id - 1 as in loadInterstitial's switch, so ids 1
     * to 8 map to slots 0 to 7; a null slot means no ad is loaded for that type.
     */
    @SuppressLint("StaticFieldLeak") public static final InterstitialAd[] interstitialAds = new InterstitialAd[8];
    /**
     * Parallel to interstitialAds: set to true when a load for that slot starts, which stops
     * preloadInterstitials from starting a second load.
     */
    public static final boolean[] adLoading = new boolean[8];
    /**
     * 9 means no pending interstitial. loadInterstitial sets this when pre is true and
     * showInterstitial(9) consumes it; for example the feedback item's ad is shown from onResume
     * once the user returns from the mail app.
     */
    public static int pendingAdType = 9;
    /**
     * Reset to 9 at the start of showAppealDialog and set to the id of the interstitial that the
     * appeal dialog took the place of.
     */
    public static int pendingAppealType = 9;
    public BillingClientManager billingManager;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Main-thread handler used only for refreshTask; PromptScheduler has its own handler, so each
     * one's callbacks are removed from its own handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ConsentForm consentForm;
    public RewardedAd rewardedAd;

    /**
     * Created with the activity; onDestroy removes both of its runnables.
     */
    public final PromptScheduler promptScheduler = new PromptScheduler();
    // 購入状態リフレッシュ間隔（ミリ秒）
    private static final long REFRESH_INTERVAL = 30 * 1000L;
    // 購入状態リフレッシュカウンター（定期的に購入タイプを再照会する為）
    public int reloadCounter;
    // 定期的に購入状態を更新
    public final Runnable refreshTask = new Runnable() {
        // Reschedules itself REFRESH_INTERVAL (30 s) after each run, even when the refresh throws;
        // onResume starts it and onPause removes it.
        @Override
        public void run() {
            try {
                MyApp myApp = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
                // The counter only advances once MyApp.adsReady is true and wraps at 120. So
                // skipAds is false while ads aren't ready, and after that once every 120 ticks,
                // about once an hour: ticks 1 to 119 pass true, tick 120 resets the counter to 0
                // and passes false.
                if (myApp != null && myApp.adsReady && ++reloadCounter >= 120) reloadCounter = 0;
                refreshPurchaseState(false, reloadCounter != 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    /**
     * onCreate()
     *
     * @param savedInstanceState インスタンスの状態を保存するBundle（nullでない場合は復元）
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both hide-ads menu items start hidden. The first purchase refresh forces a new billing
        // manager only when the activity is not being restored; onResume then starts the periodic
        // refresh.
        super.onCreate(savedInstanceState);

        // 画面レイアウト（メイン）
        setContentView(R.layout.activity_main);

        // ドロワーレイアウト
        drawerLayout = findViewById(R.id.drawerLayout);

        // ナビゲーションメニュー
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        // ナビゲーションメニューの表示状態
        setHideAdsMenuVisible(false, false);

        // 最初のフラグメント表示
        if (savedInstanceState == null) {
            // The consent fragment is added only on first creation; after recreation the fragment
            // manager restores the existing one, and replacing it would discard the restored
            // instance.
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            ConsentFlow fragment = new ConsentFlow();
            // Fragment をコンテナビューに設定
            fragmentTransaction.replace(R.id.container, fragment);
            // トランザクションを実行
            fragmentTransaction.commit();
        }

        // MobileAds SDK を初期化
        MobileAds.initialize(this);

        // 購入状態リフレッシュ
        refreshPurchaseState(savedInstanceState == null, false);
    }

    /**
     * onDestroy()
     */
    @Override
    public void onDestroy() {
        // Ends the billing connection and cancels both scheduler runnables so that no prompt step
        // fires against a destroyed activity.
        super.onDestroy();

        // 課金マネージャーの終了処理
        BillingClientManager billingManager = this.billingManager;
        billingManager.billingClient.endConnection();

        // スケジューラのコールバック解除
        try {
            PromptScheduler sched = promptScheduler;
            // Both runnables are removed because runStep may have posted either one: advanceTask
            // for the next step or the next hour, stepTask as the 60-second fallback.
            sched.handler.removeCallbacks(sched.advanceTask);
            sched.handler.removeCallbacks(sched.stepTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // ダイアログ結果リスナー登録
        try {
            // Each listener is registered with the activity as lifecycle owner, so a new
            // registration replaces the one for the same key on every resume and results are
            // delivered only while started. Each registration has its own try block so one failure
            // doesn't skip the rest.
            getSupportFragmentManager().setFragmentResultListener(
                    "ConfOkCancelDialog:AppealHideAds", this, new MainResultListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getSupportFragmentManager().setFragmentResultListener("HideAdsBottomSheetDialog", this, new ChoiceDialogListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getSupportFragmentManager().setFragmentResultListener("CustProgressDialog:Billing", this, new EventLogger(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getSupportFragmentManager().setFragmentResultListener("CustProgressDialog:FreeHideAdsProgress", this, new FreeHideAdsProgressListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // アップデートチェック／お知らせチェック
        promptScheduler.onResume();
        // プログレスダイアログ表示
        showProgressDialog(true);
        // 保留中のインタースティシャル広告表示
        showInterstitial(9);
        // Posted with no delay, so every resume triggers a refresh at once and then one every 30
        // s; the preceding showInterstitial(9) shows an ad that loadInterstitial marked pending
        // before the user left.
        handler.post(refreshTask);
        super.onResume();
    }

    /**
     * onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removing refreshTask here pairs with the post in onResume, so only one refresh loop runs
        // at a time.
        handler.removeCallbacks(refreshTask);
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        billingInProgress = false;
        CustProgressDialog.dismissByTag(fm, "Billing");
        CustProgressDialog.dismissByTag(fm, "FreeHideAdsProgress");
    }

    /**
     * onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The drawer opens from the end edge, so back closes it first instead of leaving the
        // activity.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        super.onBackPressed();
    }

    // アップデート／レビュー／お知らせ案内のスケジューラ
    public class PromptScheduler {
        public final MainActivity owner = MainActivity.this;
        public final Activity activity = MainActivity.this;
        public MyApp app;
        /**
         * Current stage: 0 idle, 1 update check, 2 review request, 3 notice check; any other value
         * falls to default, which resets it to 0 and waits an hour.
         */
        public Integer step = 0;
        public String updateCode;
        public String pendingNoticeModified;
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set to true when step 1 or step 2 starts its asynchronous request.
         */
        public boolean inProgress = false;

        /**
         * advanceTask moves to the next step. stepTask is the fallback posted 60 s after an
         * asynchronous request starts; running it only schedules advanceTask another minute later,
         * unless the hourly cooldown applies.
         */
        public final Runnable advanceTask = this::advance;
        public final Runnable stepTask = () -> runStep(false, true);

        void onResume() {
            // Resolves app on the first resume; both dialog listeners get the current ad helper,
            // which is null when there is no application.
            if (app == null) app = (MyApp) owner.getApplication();
            AdsHelper adsHelper = app != null ? app.adManager : null;
            try {
                owner.getSupportFragmentManager().setFragmentResultListener(
                        "ConfOkCancelDialog:UpdateCheck", owner,
                        new UpdateDialogResultListener(this, adsHelper));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adsHelper = app != null ? app.adManager : null;
                owner.getSupportFragmentManager().setFragmentResultListener(
                        "ConfWebViewDialog:Notice", owner,
                        new NoticeResultListener(this, adsHelper));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void advance() {
            runStep(true, false);
        }

        /**
         * Cancels any pending fallback first, then applies an hourly cooldown based on the stored
         * loop_time. A retry call only reschedules advanceTask a minute later; otherwise step is
         * incremented when advance is true before dispatching.
         */
        public final void runStep(boolean advance, boolean retry) {
            try {
                handler.removeCallbacks(stepTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdsHelper adsHelper = app != null ? app.adManager : null;
            if (adsHelper != null) {
                Long elapsed = adsHelper.getElapsedSince("loop_time", null, 0L);
                // A null elapsed value (no stored loop_time) falls through and runs the step; a
                // value under 3600000 postpones the whole cycle an hour.
                if (elapsed != null && elapsed < 3600000L) {
                    handler.postDelayed(advanceTask, 3600000L);
                    return;
                }
            }
            if (retry) {
                handler.postDelayed(advanceTask, 60 * 1000L);
                return;
            }
            // advance() from step 0 runs step 1, and advance() after step 3 reaches default, which
            // closes the cycle.
            if (advance) step++;

            switch (step) {
                // Without an application the step is skipped at once. Otherwise the app update
                // manager is asked for update info, UpdateCheckListener receives a success on the
                // main thread, and stepTask is posted a minute later as a fallback.
                case 1:
                    updateCode = "";
                    if (app == null) {
                        advance();
                        break;
                    }
                    adsHelper = app.adManager;
                    handler.removeCallbacks(stepTask);
                    inProgress = true;
                    Task<AppUpdateInfo> appUpdateInfoTask = AppUpdateManagerFactory.create(activity).getAppUpdateInfo();
                    appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                            new UpdateCheckListener(this, adsHelper));
                    handler.postDelayed(stepTask, 60 * 1000L);
                    break;

                case 2:
                    if (app == null) {
                        advance();
                        break;
                    }
                    adsHelper = app.adManager;
                    // A review is due only when no review_date is stored and more than five days
                    // have passed since start_date, parsed as yyyyMMddHHmmss. A missing or
                    // unparsable start_date throws inside the try, which leaves reviewDue false so
                    // the step is skipped.
                    boolean reviewDue = false;
                    try {
                        SharedPreferences prefs = PrefsHelper.getPreferences(adsHelper.context);
                        String lastPromptDate = prefs.getString("review_date", "");
                        if (lastPromptDate == null || lastPromptDate.isEmpty()) {
                            @SuppressLint("SimpleDateFormat")
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
                            String startDate = prefs.getString("start_date", "");
                            Calendar threshold = Calendar.getInstance();
                            threshold.setTime(dateFormat.parse(startDate));
                            threshold.add(Calendar.DATE, 5);
                            reviewDue = Calendar.getInstance().after(threshold);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!reviewDue) {
                        advance();
                        break;
                    }
                    try {
                        handler.removeCallbacks(stepTask);
                        inProgress = true;
                        Context mContext = activity.getApplicationContext();
                        Context context = mContext.getApplicationContext();
                        if (context == null) context = mContext;
                        // Requests the in-app review flow and passes the manager to
                        // ReviewRequestListener so it can launch the flow; any exception skips to
                        // the next step.
                        ReviewManager reviewManager = ReviewManagerFactory.create(context);
                        reviewManager.requestReviewFlow().addOnCompleteListener(
                                new ReviewRequestListener(this, reviewManager, adsHelper));
                        handler.postDelayed(stepTask, 60 * 1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        advance();
                    }
                    break;

                case 3:
                    // Without an application this branch ends without scheduling anything.
                    // Otherwise the localized notice URLs are checked in the background for their
                    // published time and NoticeListener gets the result; no fallback timer is
                    // posted for this step.
                    if (app == null) {
                        break;
                    }
                    adsHelper = app.adManager;
                    String[] noticeUrls = adsHelper.buildLocalizedUrls(
                            owner.getString(R.string.notice_url));
                    adsHelper.checkUrlsInBackground(noticeUrls, "article:published_time",
                            new NoticeListener(this, adsHelper), 1000);
                    break;

                // Reached when step 3 advances, or on any unexpected value: step restarts at 0,
                // the cycle time is stored under loop_time so the cooldown check applies, and the
                // scheduler wakes an hour later.
                default:
                    step = 0;
                    if (adsHelper != null) {
                        adsHelper.storeDate("loop_time", Calendar.getInstance());
                    }
                    handler.postDelayed(advanceTask, 3600000L);
            }
        }
    }

    /**
     * 課金状態の反映とプロダクト詳細の取得
     */
    public void refreshPurchaseState(boolean force, boolean skipAds) {
        // Does nothing unless the application is MyApp. With force set, or with no manager yet, it
        // builds a fresh BillingClientManager and clears adsReady, which also stops refreshTask's
        // counter from advancing.
        MyApp app = (getApplication() instanceof MyApp)
                ? (MyApp) getApplication() : null;
        if (app == null) return;
        if (force || billingManager == null) {
            // 課金マネージャー再生成
            billingManager = new BillingClientManager(this);
            app.adsReady = false;
        }
        BillingClientManager billingManager = this.billingManager;
        // While the client isn't connected, the query is deferred. On connection this method runs
        // again with force and skipAds false, so the new manager isn't replaced and the caller's
        // skipAds value is dropped. A failed connection does nothing and is retried only by a
        // later call, such as the next refreshTask tick.
        if (!billingManager.billingClient.isReady()) {
            billingManager.runWhenConnected(null, new BillingClientManager.ConnectionListener() {
                @Override
                public void onConnectionFailed(@NonNull BillingResult billingResult) {
                }

                @Override
                public void onConnectionEstablished() {
                    refreshPurchaseState(false, false);
                }
            });
            return;
        }
        // With a ready client, the hide-ads purchase query runs first and HistoryQueryRunnable
        // then gets the app, skipAds, force and the manager.
        queryHideAdsThen(new HistoryQueryRunnable(this, app, skipAds, force, billingManager));
    }

    /**
     * The callback runs only through PurchaseQueryListener, after the manager's consumePurchase
     * call for the hide-ads SKU under the subscription type; with no app or no manager, neither
     * the query nor the callback runs.
     */
    public final void queryHideAdsThen(Runnable callback) {
        try {
            final MyApp app = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
            final BillingClientManager billingManager = this.billingManager;
            if (app == null || billingManager == null) return;
            ArrayList<String> skuList = new ArrayList<>();
            String sku = getString(R.string.sku_hide_ads);
            billingManager.consumePurchase(
                    BillingClient.SkuType.SUBS,
                    sku,
                    false,
                    new PurchaseQueryListener(this, sku, skuList, billingManager, app, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 購読プロダクト詳細の取得
    public boolean querySubscriptions() {
        // Returns true only when a query was started. It refuses while a "Billing" or "BillingSku"
        // dialog is present or another query is in progress, clears the shared list, and then asks
        // for the three subscription SKU resources; SkuDetailsCallback and PurchaseDoneCallback
        // handle the results.
        boolean started = false;
        try {
            BillingClientManager billingManager = this.billingManager;
            if (billingManager != null) {
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("Billing") == null && fm.findFragmentByTag("BillingSku") == null
                        && !subsQueryInProgress) {
                    subsQueryInProgress = true;
                    skuDetailsList.clear();
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(getString(R.string.sku_hide_ads_subs));
                    skuList.add(getString(R.string.sku_hide_ads_subs_3m));
                    skuList.add(getString(R.string.sku_hide_ads_subs_12m));
                    billingManager.querySkuDetailsAsync(skuList, BillingClient.SkuType.SUBS,
                            new SkuDetailsCallback(this, skuList, true),
                            new PurchaseDoneCallback(this, true));
                    started = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return started;
    }

    // レビュー依頼
    public final boolean requestReview() {
        // If the write-review interstitial is already loaded, the app store page is opened
        // directly and the interstitial is reloaded as pending. Otherwise the in-app review flow
        // is requested. The method returns true once the request is made, not when the review
        // completes, and false only if the request throws.
        final MyApp app = (getApplication() instanceof MyApp)
                ? (MyApp) getApplication() : null;
        final AdsHelper adsHelper = (app != null) ? app.adManager : null;
        try {
            if (interstitialAds[AdTypes.ordinal(AdTypes.ID_WRITE_REVIEW)] != null && adsHelper != null) {
                adsHelper.openAppStore(this);
                loadInterstitial(AdTypes.ID_WRITE_REVIEW, true, true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Context mContext = getApplicationContext();
            Context context = mContext.getApplicationContext();
            if (context == null) context = mContext;
            final ReviewManager reviewManager = ReviewManagerFactory.create(context);
            reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> request) {
                    try {
                        if (request.isSuccessful()) {
                            ReviewInfo reviewInfo = request.getResult();
                            // HideAdsCheckListener gets the launch result along with the ad
                            // helper, which may be null; the interstitial is reloaded only on this
                            // success path.
                            reviewManager.launchReviewFlow(MainActivity.this, reviewInfo)
                                    .addOnCompleteListener(new HideAdsCheckListener(MainActivity.this, adsHelper));
                            loadInterstitial(AdTypes.ID_WRITE_REVIEW, true, true);
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // イベントログ記録
    public final void logEvent(String eventName) {
        try {
            // Logs with an empty parameter bundle; failures are caught and printed so the caller
            // goes on.
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);
            fa.logEvent(eventName, new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ライト用インタースティシャル広告の事前読み込み
     */
    public void preloadInterstitials() {
        // Of all AdTypes values, only the one whose ordinal is 6 is considered, slot 6, which
        // loadInterstitial labels as the light unit. It is loaded with now true and pre false only
        // when its slot is empty and no load is under way, so calling this before every show
        // doesn't restart a load.
        try {
            for (int id : AdTypes.values()) {
                try {
                    if (AdTypes.ordinal(id) != 6) continue;
                    int index = AdTypes.ordinal(id);
                    if (interstitialAds[index] == null && !adLoading[index])
                        loadInterstitial(id, true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * インタースティシャル広告読み込み
     *
     * @param id  ダイアログＩＤ
     * @param now 即座に読み込むか
     * @param pre 次回の表示対象にするか
     */
    public void loadInterstitial(int id, boolean now, boolean pre) {
        try {
            // pendingAdType is cleared first, so any call, even one that returns early because ads
            // are hidden or the id is out of range, drops an earlier pending ad unless pre sets a
            // new one.
            pendingAdType = 9;
            final MyApp app = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
            if (app == null || app.isAdHidden(true)) return;
            final int index;
            final String unitId;
            // The id is shifted to a zero-based slot: ids 1 to 8 become slots 0 to 7, and anything
            // else returns without loading.
            switch (index = id - 1) {
                case 0: // ID_FEEDBACK
                    unitId = getString(R.string.interstitial_ad_unit_id_feedback);
                    break;

                case 1: // ID_WRITE_REVIEW
                    unitId = getString(R.string.interstitial_ad_unit_id_write_review);
                    break;

                case 2: // ID_SHARE
                    unitId = getString(R.string.interstitial_ad_unit_id_share);
                    break;

                case 3: // ID_RELEASE_NOTES
                    unitId = getString(R.string.interstitial_ad_unit_id_release_notes);
                    break;

                case 4: // ID_NOTICE
                    unitId = getString(R.string.interstitial_ad_unit_id_notice);
                    break;

                case 5: // ID_POLICY
                    unitId = getString(R.string.interstitial_ad_unit_id_privacy_policy);
                    break;

                case 6: // ID_LIGHT
                    unitId = getString(R.string.interstitial_ad_unit_id_light);
                    break;

                case 7: // ID_TIMEUP
                    unitId = getString(R.string.interstitial_ad_unit_id_timeup);
                    break;

                default:
                    return;
            }
            if (now) {
                // With now set, any ad already in the slot is discarded and the slot is marked
                // loading before the async load. InterstitialLoadCallback gets the slot and the
                // id, and ResetAdFlagRunnable is posted for the slot 60 s later on a separate
                // main-thread handler.
                interstitialAds[index] = null;
                adLoading[index] = true;
                AdRequest adRequest = AdsHelper.buildAdRequest(app.adManager.context);
                InterstitialAd.load(this, unitId, adRequest,
                        new InterstitialLoadCallback(this, index, false, id));
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(new ResetAdFlagRunnable(index), 60 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // pre marks this id for the next showInterstitial(9), which onResume calls.
            if (pre) pendingAdType = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // インタースティシャル広告表示
    public boolean showInterstitial(int id) {
        try {
            preloadInterstitials();
            final MyApp app = (getApplication() instanceof MyApp)
                    ? (MyApp) getApplication() : null;
            // id 9 means the ad left pending by loadInterstitial; any other id targets its own
            // slot. For example, showInterstitial(9) with nothing pending returns false at once.
            // With a pending id, the slot comes from AdTypes.ordinal and the pending mark is
            // cleared whether or not an ad is loaded.
            int index = (id == 9) ? -1 : (id - 1);
            int pending = pendingAdType;
            if (pending != 9 || index >= 0) {
                if (id == 9) {
                    index = AdTypes.ordinal(pending);
                    id = pending;
                }
                if (pendingAdType == id) pendingAdType = 9;
                // A loaded ad makes the method return true even when ads are hidden and nothing is
                // shown. When the appeal dialog is due it takes the ad's place, the method returns
                // false and the ad stays in its slot.
                if (interstitialAds[index] != null) {
                    if (app == null || !app.isAdHidden(true)) {
                        if (showAppealDialog(id)) return false;
                        // InterstitialDismissCallback gets the slot index before show, so it is
                        // attached before any full-screen callback can fire.
                        interstitialAds[index].setFullScreenContentCallback(new InterstitialDismissCallback(this, index));
                        interstitialAds[index].show(this);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 広告非表示の案内ダイアログ表示
    public final boolean showAppealDialog(int id) {
        // Returns true when the appeal is due, which tells showInterstitial to skip its ad. It is
        // due when getElapsedSince gives null or at least 24 for appeal_hideads. The time is
        // stored before showing so the next check measures from now; if an AppealHideAds dialog is
        // already present, none is added but the call still counts as due.
        try {
            final MyApp app = (getApplication() instanceof MyApp)
                    ? (MyApp) getApplication() : null;
            final AdsHelper adsHelper = (app != null) ? app.adManager : null;
            pendingAppealType = 9;
            if (adsHelper == null) return false;
            Long elapsed = adsHelper.getElapsedSince("appeal_hideads", null, 3600000L);
            if (elapsed == null || elapsed >= 24) {
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("AppealHideAds") == null) {
                    adsHelper.storeDate(
                            "appeal_hideads",
                            Calendar.getInstance());
                    ConfOkCancelDialog confirmDialog = new ConfOkCancelDialog(
                            "AppealHideAds",
                            getString(R.string.appeal_hide_ads_title),
                            getString(R.string.appeal_hide_ads_message),
                            getString(android.R.string.ok), true,
                            getString(android.R.string.cancel), true,
                            getString(R.string.appeal_hide_ads_neutral), true);
                    confirmDialog.show(fm, "AppealHideAds");
                }
                pendingAppealType = id;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 報酬型広告読み込み
    public void loadRewardedAd() {
        // Starts a rewarded load unless ads are hidden, clearing the previous ad first;
        // RewardedAdLoadListener receives the result. The progress dialog is shown and marked as
        // shown even when no load starts.
        final MyApp app = (getApplication() instanceof MyApp)
                ? (MyApp) getApplication() : null;
        final AdsHelper adsHelper = (app != null) ? app.adManager : null;
        if (app != null && adsHelper != null && !app.isAdHidden(false))
            try {
                rewardedAd = null;
                RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id),
                        AdsHelper.buildAdRequest(adsHelper.context), new RewardedAdLoadListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        showProgressDialog(false);
    }

    /**
     * プログレスダイアログ表示
     *
     * @param mark 表示済みの場合のみ再表示するか
     */
    public final void showProgressDialog(boolean mark) {
        try {
            // With mark true this only restores a dialog shown earlier. Any dialog with the same
            // tag is dismissed before the new one is shown, so repeated calls leave a single
            // dialog.
            if (mark && !progressShown) return;
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            CustProgressDialog.dismissByTag(fm, "FreeHideAdsProgress");
            CustProgressDialog progressDialog = new CustProgressDialog(
                    "FreeHideAdsProgress",
                    R.layout.dialog_progress,
                    R.id.textViewMessage,
                    getString(R.string.free_hide_ads_loading));
            progressDialog.show(fm, "FreeHideAdsProgress");
            if (!mark) progressShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // フィードバックメール送信
    public final boolean sendFeedbackEmail() {
        try {
            String title = getString(R.string.feedback_subject);
            // The body starts with app, version, locale tag, device brand and model and OS release
            // lines, then the feedback prompt and a quote marker.
            String message = "App : " + getPackageName() + "\n"
                    + "Version : 1.9.0(1090000)" + "\n"
                    + "Locale : " + Locale.getDefault().toLanguageTag() + "\n"
                    + "Device : " + Build.BRAND + " " + Build.MODEL + "\n"
                    + "OS : Android " + Build.VERSION.RELEASE
                    + "\n" + "\n" + getString(R.string.feedback_text) + "\n>";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The message/rfc822 type asks for an email handler; if none exists startActivity
            // throws and false is returned.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getString(R.string.feedback_mail_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 広告非表示メニューの表示状態設定
     *
     * @param hideAds     広告非表示メニューを表示するか
     * @param hideAdsSubs 広告非表示（購読）メニューを表示するか
     */
    public final void setHideAdsMenuVisible(boolean hideAds, boolean hideAdsSubs) {
        try {
            // Calls from any other thread are re-posted to the main thread through
            // UiUpdateRunnable, because views may only be changed there; menu items that aren't
            // found are skipped.
            if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                new Handler(Looper.getMainLooper()).post(new UiUpdateRunnable(this, hideAds, hideAdsSubs));
                return;
            }
            Log.d("MainActivity", String.format("setHideAdsMenuVisible(%b, %b)", hideAds, hideAdsSubs));
            MenuItem menuItem;
            menuItem = navigationView.getMenu().findItem(R.id.nav_menu_hide_ads);
            if (menuItem != null)
                menuItem.setVisible(hideAds);
            menuItem = navigationView.getMenu().findItem(R.id.nav_menu_hide_ads_subs);
            if (menuItem != null)
                menuItem.setVisible(hideAdsSubs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ナビゲーションメニュークリック
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        MyApp app = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
        AdsHelper adsHelper = app != null ? app.adManager : null;
        int id = menuItem.getItemId();
        // Help and info are added over the container with a back-stack entry, so back removes
        // them. Feedback, review and release notes load their interstitial with pre true, so it
        // appears on return; release notes, notice, privacy policy and the subscription item need
        // the ad helper and do nothing without it.
        if (id == R.id.nav_menu_help || id == R.id.nav_menu_info) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    id == R.id.nav_menu_help ? new HelpFragment() : new InfoFragment())
                    .addToBackStack(null).commit();
        } else if (id == R.id.nav_menu_feedback) {
            sendFeedbackEmail();
            loadInterstitial(AdTypes.ID_FEEDBACK, true, true);
        } else if (id == R.id.nav_menu_write_review) {
            requestReview();
        } else if (id == R.id.nav_menu_release_notes && adsHelper != null) {
            adsHelper.checkUrls(adsHelper.buildLocalizedUrls(getString(R.string.release_notes_url)), new NoticeShowListener(this, adsHelper));
            loadInterstitial(AdTypes.ID_RELEASE_NOTES, true, true);
        } else if (id == R.id.nav_menu_notice && adsHelper != null) {
            adsHelper.checkUrlsInBackground(adsHelper.buildLocalizedUrls(getString(R.string.notice_url)),
                    "article:published_time", new NoticeUpdateListener(this, adsHelper), 1000);
        } else if (id == R.id.nav_menu_privacy_policy && adsHelper != null) {
            adsHelper.checkUrls(adsHelper.buildLocalizedUrls(getString(R.string.privacy_policy_url)), new ConsentCallback(this, adsHelper));
        } else if (id == R.id.nav_menu_hide_ads) {
            querySubscriptions();
        } else if (id == R.id.nav_menu_hide_ads_subs && adsHelper != null) {
            adsHelper.openSubscriptions(this, app.noticeDate);
        }
        // The drawer closes after every choice; returning false keeps NavigationView from showing
        // the item as selected.
        drawerLayout.closeDrawer(GravityCompat.END);
        return false;
    }

    // プロダクト選択ダイアログ表示
    public static void showSkuDialog(MainActivity activity, boolean two) {
        // Passes the shared skuDetailsList and 1 when two is true, else 2. The BillingSku tag is
        // what querySubscriptions checks, so no second query starts while the sheet is open.
        try {
            HideAdsBottomSheetDialog sheetDialog = new HideAdsBottomSheetDialog(
                    skuDetailsList, two ? 1 : 2);
            sheetDialog.show(activity.getSupportFragmentManager(), "BillingSku");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
