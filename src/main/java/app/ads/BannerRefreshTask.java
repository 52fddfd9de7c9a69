/*
 * Runnable that repeats a refreshBanner call on the main thread with the given visibility and
 * whatever adSize the manager holds when it runs.
 */
package app.ads;

public final class BannerRefreshTask implements Runnable {
    public final boolean visible;
    public final AdMobBannerManager bannerManager;
    public BannerRefreshTask(AdMobBannerManager bannerManager, boolean visible) {
        this.bannerManager = bannerManager;
        this.visible = visible;
    }
    @Override
    public final void run() {
        bannerManager.refreshBanner(visible, bannerManager.adSize);
    }
}
