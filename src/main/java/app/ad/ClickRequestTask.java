package app.ad;

/**
 * Sends a click's tracking request and opens nothing.
 */
public class ClickRequestTask implements Runnable {
    public final AdUrlBuilder builder;
    public final String url;

    public ClickRequestTask(AdUrlBuilder builder, String url) {
        this.builder = builder;
        this.url = url;
    }

    @Override
    public void run() {
        new UrlStatusCallable(builder, url).call();
    }
}
