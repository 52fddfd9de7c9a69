package ad.spot;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.Collections;

import logging.AdLogger;
import support.EventLogger;

/**
 * The ad SDK's concrete spot: its ads are web pages
 * (AdView slots). A caller sets pid, mid, sid and startCallback (its listener), registers it with
 * AdConfig.registerSpot and calls show; a show made before a slot is loaded is held and runs then.
 */
public final class WebAdSpot extends AdSpot {
    /** Loaded, an ad is in, and the display cap (0: none) isn't reached. */
    @Override
    public boolean isShowable() {
        return this.state == PlayState.START && findDisplayableItem() != null
                && (this.maxDisplayCount == 0 || this.displayCount < this.maxDisplayCount);
    }

    /** Takes the ads down and pauses the spot (the network is gone). */
    @Override
    public void release() {
        for (AdSlot slot : this.adItems) {
            if (slot.webView != null) {
                slot.webView.detachFromParent();
            }
        }
        this.adItems.clear();
        setState(PlayState.PAUSE);
        this.controllerCallback.onPause();
    }

    @Override
    public void show(Activity activity, AdEventListener callback, Point point, boolean forceRefresh,
                     ViewGroup viewGroup, EventLogger iconParams, AdLogger logger, boolean isNativeAd,
                     boolean hideStatusBar, boolean allowRotate, boolean skipAnimation, float scale) {
        if (this.state != PlayState.START || (findDisplayableItem() == null && this.adCount != 0)) {
            SpotShowTask task = new SpotShowTask(AdConfig.instance, this, activity, callback, point, forceRefresh,
                    viewGroup, iconParams, logger, isNativeAd, hideStatusBar, allowRotate, skipAnimation, scale);
            // Held until an ad is in (a spot with no ads for this device shows nothing). Queued from the
            // handler, so a show run from pendingCallbacks isn't cleared with them.
            this.handler.post(() -> {
                this.pendingCallbacks.add(task);
                if (this.state != PlayState.START) {
                    load();
                }
            });
            return;
        }
        if (!isShowable()) {
            postCompletion(callback);
            return;
        }
        if (isNativeAd) {
            new RunOnUiCallback(this, activity, callback).onStart();
            return;
        }
        AdSlot slot = findDisplayableItem();
        try {
            slot.params.put("response", toResponseJson(iconParams, logger, forceRefresh));
            slot.iconParams = iconParams;
            slot.logger = logger;
            this.displayCount++;
            viewGroup.removeAllViews();
            viewGroup.addView(slot.createView(activity));
            slot.show(this, callback, new Rect(0, 0, point.x, point.y), hideStatusBar, allowRotate, skipAnimation,
                    scale);
        } catch (AdException e) {
            this.controllerCallback.onError(e.errorCode);
            postCompletion(callback);
        }
        finishProcess();
    }

    /** A native show: the loaded spot goes to the callback's onLoaded. */
    @Override
    public void execute(AdEventListener callback) {
        this.displayCount++;
        postCallback(callback, Collections.singletonList(this));
    }

    @Override
    public void finishProcess() {
        reloadIfExpired();
    }
}
