package tasks;

import ad.spot.AdConfig;
import ad.spot.AdException;
import ad.spot.AdSlot;
import ad.spot.AdSpot;
import ad.spot.AdState;
import ad.spot.AdWebView;
import ad.spot.AdWebViewClient;
import ad.spot.ErrorCode;
import ad.spot.PlayState;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import support.EventLogger;

/**
 * The ad SDK's slot loader (ad/spot), posted by AdSlot.load on the
 * slot's handler. It gives the slot a fresh AdWebView when it has none it can load into, GETs the
 * slot's ad page and puts it into the view; the slot is then DISPLAYABLE for its ttl and the shows
 * the spot holds run. A failed GET puts the slot in ERROR; the timer loads it again.
 */
public final class SlotTask implements Runnable {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    public final AdSlot slot;
    public final AdSpot controller;

    public SlotTask(AdSlot slot, AdSpot controller) {
        this.slot = slot;
        this.controller = controller;
    }

    @Override
    public void run() {
        // A view still on screen keeps the ad it shows; the new ad goes into a view of its own.
        if (this.slot.webView == null || this.slot.webView.destroyed || this.slot.webView.getParent() != null) {
            this.slot.webView = new AdWebView(AdConfig.instance.context, Boolean.FALSE);
            this.slot.webView.getSettings().setJavaScriptEnabled(true);
            this.slot.webView.setClientDirect(new AdWebViewClient(this.slot, this.controller));
        }
        String url = this.slot.params.get("url");
        POOL.execute(() -> {
            try {
                String html = EventLogger.get(url);
                this.slot.handler.post(() -> loaded(url, html));
            } catch (AdException e) {
                this.slot.handler.post(() -> failed(e.errorCode));
            }
        });
    }

    private void loaded(String url, String html) {
        Date now = new Date();
        this.slot.webView.loadHtmlData(url, html, "text/html", "utf-8");
        this.slot.loadedAt = now;
        this.slot.expiresAt = new Date(now.getTime() + Long.parseLong(this.slot.params.get("ttl")) * 1000L);
        this.slot.stateChangedAt = now;
        this.slot.state = AdState.DISPLAYABLE;
        this.slot.controllerCallback.onLoadFinished();
        // Re-entering START runs the shows that wait for a displayable slot.
        if (this.controller.state == PlayState.START) {
            this.controller.load();
        }
    }

    private void failed(ErrorCode code) {
        this.slot.failed = Boolean.TRUE;
        this.slot.stateChangedAt = new Date();
        this.slot.state = AdState.ERROR;
        this.slot.controllerCallback.onError(code);
    }
}
