package app.ad;

public class BridgeTarget {
    public final UrlBuilder builder;

    public BridgeTarget(UrlBuilder builder) {
        this.builder = builder;
    }
}
