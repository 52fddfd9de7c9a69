/*
 * Refreshes cached ads on a timer. When the manager allows it and no ad is on screen, it drops
 * expired ads, reloads each ad entry, then stores and persists whatever loads and pushes it into
 * the matching slot. After the pass the slots are updated, and the manager's refresh is called
 * from the finally block even when the pass throws.
 */
package app.ad;

import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;

public class AdRefreshTask extends TimerTask {
    public final AdManager manager;

    public AdRefreshTask(AdManager adManager) {
        this.manager = adManager;
    }

    @Override
    public void run() {
        if (AdManager.canRun(this.manager)) {
            AdManager adManager = this.manager;
            // While an ad is showing the whole pass is skipped and refresh is not called either;
            // ClosedAdListener clears this flag and refreshes.
            if (!adManager.showing) {
                try {
                    if (AdUtils.now() > adManager.getExpiry()) {
                        adManager.clearAds();
                    }
                    for (Map.Entry<String, AdInfo> next : adManager.ads.entrySet()) {
                        String key = next.getKey();
                        boolean useCache = adManager.useCache;
                        // A key that already has a slot is always loaded fresh, bypassing the
                        // manager's cache setting.
                        if (adManager.slots.containsKey(key)) {
                            Objects.requireNonNull(adManager.slots.get(key));
                            useCache = false;
                        }
                        AdInfo load = AdUtils.load(key, useCache);
                        if (load == null) {
                            continue;
                        } else {
                            try {
                                AdUtils.now();
                                AdUtils.persist(load);
                            } catch (Exception ignored) {
                            }
                            // setValue only replaces the value, which an entry-set iterator allows
                            // during iteration.
                            next.setValue(load);
                            if (adManager.slots.containsKey(key)) {
                                adManager.slots.get(key).ad = load;
                            }
                        }
                    }
                    adManager.updateSlots();
                } catch (Exception e) {
                    ErrorReporter.report(ErrorCode.UNKNOWN, e.getMessage());
                } finally {
                    adManager.refresh();
                }
            }
        }
    }
}
