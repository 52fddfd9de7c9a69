/*
 * Holds one ad; a zone is ready only if the ad lists that zone and the manager allows showing it.
 */
package app.ad;

public class AdSlot {
    public AdInfo ad;

    public boolean isReady(String zoneId) {
        return this.ad != null && this.ad.zoneFlags.containsKey(zoneId) && AdManager.instance.canShow(zoneId);
    }

    public AdSlot() {
    }

    public AdSlot(String zoneId, AdInfo adInfo) {
        ad = adInfo;
    }
}
