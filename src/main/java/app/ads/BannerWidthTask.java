/*
 * Runs from the container's post queue to record the container's current width and the requested
 * visibility, then calls the manager's refreshBanner. A width of 0 here makes getAdSize fall back
 * to the window width.
 */
package app.ads;

import android.widget.FrameLayout;

public final class BannerWidthTask implements Runnable {
    public final FrameLayout container;
    public final boolean visible;
    public final AdMobBannerManager bannerManager;
    public BannerWidthTask(AdMobBannerManager bannerManager, FrameLayout container, boolean visible) {
        this.bannerManager = bannerManager;
        this.container = container;
        this.visible = visible;
    }
    @Override
    public final void run() {
        bannerManager.containerWidth = container.getWidth();
        bannerManager.bannerVisible = visible;
        bannerManager.refreshBanner(visible, bannerManager.adSize);
    }
}
