package app.ad;

/**
 * Holds what the page bridge works on; the ad activity sets it up.
 */
public class BridgeHolder {
    public BridgeTarget target;
}
