package app.ad;

/**
 * The SDK's listener for a zone's ad: whether it can be shown, and when it failed or closed. Each
 * method does nothing unless overridden.
 */
public abstract class AdListener implements CanShowListener {
    @Override
    public void onChangedCanShow(String zoneId, boolean canShow) {
    }

    public void onFailed(String zoneId) {
    }

    public void onClosedAd(String zoneId) {
    }
}
