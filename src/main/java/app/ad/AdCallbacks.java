package app.ad;

/**
 * Holds the app's listener for the SDK's ads.
 */
public final class AdCallbacks {
    public static AdListener listener;

    private AdCallbacks() {
    }

    /** Tells the app's listener that the zone's ad failed. */
    public static void dispatch(String zoneId) {
        listener.onFailed(zoneId);
    }
}
