package app.ad;

/**
 * Told whether a zone's ad can be shown now (CanShowNotifier).
 */
public interface CanShowListener {
    void onChangedCanShow(String zoneId, boolean canShow);
}
