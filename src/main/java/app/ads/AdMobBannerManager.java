/*
 * Shows one AdMob banner inside a container and rebuilds it when its visibility, size or unit
 * changes. The constructor posts a BannerWidthTask to the container, which records the container's
 * width and the visibility and calls refreshBanner; later calls come from setAdVisible or the ad
 * listener. The body of refreshBanner runs only on the main thread, reposting itself through
 * BannerRefreshTask otherwise, and clears the container before adding an AdView, so at most one
 * banner is present. The adSize, containerWidth, bannerVisible and failedLoads fields are shared
 * with those tasks and the listener.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobBannerManager {

    public final String adUnitId;

    public final FrameLayout container;
    public final Activity activity;

    /**
     * Size of the current banner, null until the first shown refresh; the tasks pass it back in,
     * so an unchanged size keeps the existing AdView.
     */
    public AdSize adSize;
    /**
     * Container width in pixels, set by BannerWidthTask; 0 makes getAdSize use the window width
     * instead.
     */
    public int containerWidth;

    public boolean bannerVisible;

    // Failed loads in a row; once each of the three sizes has failed, no further load is made.
    public int failedLoads;

    public AdMobBannerManager(Activity activity, FrameLayout container, String unitId, boolean visible) {

        this.activity = activity;
        this.container = container;
        this.adUnitId = unitId;

        container.post(new BannerWidthTask(this, container, visible));
    }

    public void setAdVisible(boolean visible) {
        this.bannerVisible = visible;
        refreshBanner(bannerVisible, adSize);
    }

    /**
     * Converts a pixel width to dp and asks for an anchored adaptive size for the current
     * orientation. Example: 1080 px at 420 dpi divides by 420/160 = 2.625, giving 411.43, which
     * the int assignment truncates to 411. Returns null with no activity or when any step throws.
     */
    @Nullable
    public AdSize getAdSize() {
        if (activity == null) {
            return null;
        }
        try {
            int adWidth;
            if (containerWidth != 0) {
                adWidth = containerWidth;
            } else {
                Rect bounds;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                    bounds = windowMetrics.getBounds();
                } else {

                    Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R? activity.getDisplay(): activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    bounds = new Rect(0, 0, outMetrics.widthPixels, outMetrics.heightPixels);
                }
                adWidth = bounds.width();
            }
            adWidth /= (activity.getResources().getConfiguration().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
            Log.d("AdMobBannerManager", String.format("getAdSize : %d", adWidth));
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When hidden, destroys and removes the banner and leaves adSize as it was. When shown, a null
     * size becomes the adaptive size, then SMART_BANNER; the AdView is kept only if the size and
     * unit match the previous ones, otherwise a new one is created and loaded.
     */
    public final void refreshBanner(boolean visible, AdSize adSize) {
        try {

            // Off the main thread the call is reposted, and the task passes the adSize field, not
            // the size given here.
            if(!Thread.currentThread().equals(Looper.getMainLooper().getThread())){
                new Handler(Looper.getMainLooper()).post(new BannerRefreshTask(this, visible));
                return;
            }

            if (!visible) {
                if (container.getChildAt(0) instanceof AdView) {
                    ((AdView) container.getChildAt(0)).destroy();
                }
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                return;
            }

            final AdView adView;

            View child = container.getChildAt(0);
            if (child instanceof AdView) {
                adView = (AdView) child;
            } else {
                adView = null;
            }

            AdSize previousAdSize = this.adSize;
            this.adSize = adSize;

            if (this.adSize == null) {
                this.adSize = getAdSize();
                if (this.adSize == null) {
                    this.adSize = AdSize.SMART_BANNER;
                }
            }

            Log.d("AdMobBannerManager", "AdSize : " + this.adSize);

            if (adView != null
                    && previousAdSize != null
                    && previousAdSize.equals(this.adSize)
                    && adView.getAdUnitId().equals(this.adUnitId)) {
                // The banner already shows this size and unit
            } else {
                if(activity == null) {
                    return;
                }
                if (adView != null) {
                    adView.destroy();
                }
                // Leaves the new AdView as the container's only child.
                container.removeAllViews();

                AdView newAdView = new AdView(activity);
                container.addView(newAdView);

                Log.d("AdMobBannerManager", "AdView : Create");

                newAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // The third failure in a row stops retries; a successful load resets the
                        // count.
                        if (++failedLoads >= 3) {
                            return;
                        }
                        AdSize fallbackAdSize;
                        // Fallback order, compared by identity: SMART_BANNER goes to BANNER,
                        // BANNER to the adaptive size, anything else back to SMART_BANNER. A null
                        // from getAdSize is resolved again at the top of refreshBanner.
                        if (AdMobBannerManager.this.adSize == AdSize.SMART_BANNER) {
                            fallbackAdSize = AdSize.BANNER;
                        } else if (AdMobBannerManager.this.adSize == AdSize.BANNER) {
                            fallbackAdSize = getAdSize();
                        } else {
                            fallbackAdSize = AdSize.SMART_BANNER;
                        }
                        // Uses bannerVisible, so a banner hidden in the meantime is removed
                        // instead of reloaded.
                        refreshBanner(bannerVisible, fallbackAdSize);
                    }

                    @Override
                    public void onAdLoaded() {
                        failedLoads = 0;
                    }
                });

                newAdView.setAdSize(this.adSize);
                newAdView.setAdUnitId(adUnitId);

                AdRequest request = AdsHelper.buildAdRequest(activity);
                newAdView.loadAd(request);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
