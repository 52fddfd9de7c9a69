package app.ad;

/**
 * What the page bridge works on: the URL builder of the ad shown.
 */
public class BridgeTarget {
    public final UrlBuilder builder;

    public BridgeTarget(UrlBuilder builder) {
        this.builder = builder;
    }
}
