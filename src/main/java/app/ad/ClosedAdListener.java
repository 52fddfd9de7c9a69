/*
 * Reacts to an ad being closed. When the closed zone maps to a stored ad and the manager clears on
 * close, a pool task clears the ads and re-persists each remaining entry. Either way the showing
 * flag is dropped and refresh is called, which lets AdRefreshTask run its passes again.
 */
package app.ad;

import java.util.Map;

public class ClosedAdListener extends AdListener {
    public final AdManager manager;

    public ClosedAdListener(AdManager adManager) {
        this.manager = adManager;
    }

    @Override
    public void onClosedAd(String zoneId) {
        AdInfo adInfo;
        AdManager adManager = this.manager;
        // Each condition guards the next lookup, so a zone with no mapping or a missing ad leads
        // only to the flag reset below.
        if (adManager.zoneAds.containsKey(zoneId) && adManager.ads.containsKey(adManager.zoneAds.get(zoneId)) && (adInfo = adManager.ads.get(adManager.zoneAds.get(zoneId))) != null && adManager.clearOnClose) {
            ThreadPools.executor.execute(new Runnable() {
                @Override
                public void run() {
                    manager.clearAds();
                    for (Map.Entry<String, AdInfo> next : manager.ads.entrySet()) {
                        AdInfo adInfo = next.getValue();
                        try {
                            AdUtils.now();
                            AdUtils.persist(adInfo);
                        } catch (Exception ignored) {
                        }
                        next.setValue(adInfo);
                    }
                }
            });
        }
        this.manager.showing = false;
        this.manager.refresh();
    }
}
