package app.ad;

/**
 * Marks a source of an ad's HTML pages.
 */
public interface HtmlSource {
}
