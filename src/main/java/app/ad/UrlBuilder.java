package app.ad;

/**
 * The type under which an ad's URL builder is handed to the page bridge (BridgeTarget.builder).
 */
public interface UrlBuilder {
}
