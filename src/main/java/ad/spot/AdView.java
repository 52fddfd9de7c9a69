package ad.spot;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad SDK's concrete ad slot: one ad page in an
 * AdWebView (loaded by tasks.SlotTask), shown in the caller's container with ShowAdBefore, with an
 * impression sent to the ad server when the view is shown to the user.
 */
public final class AdView extends AdSlot {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /** The spot while a show is under way; ShowSpotCallback clears it once the page has the show. */
    public AdSpot spot;

    public AdView(AdEventListener controllerCallback) {
        super(controllerCallback);
    }

    @Override
    public RelativeLayout createView(Activity activity) {
        RelativeLayout layout = new RelativeLayout(activity);
        layout.addView(this.webView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public Date getExpiresAt() {
        return this.expiresAt;
    }

    /** The page closed the ad. */
    @Override
    public void onDismissed() {
        this.closed = Boolean.TRUE;
        this.stateChangedAt = new Date();
        this.state = AdState.DISPLAYED;
        this.webView.detachFromParent();
    }

    @Override
    public void show(AdSpot controller, AdEventListener listener, Rect frame, boolean fullScreen, boolean landscape,
                     boolean transparent, float scale) {
        this.spot = controller;
        this.callback = listener;
        this.stateChangedAt = new Date();
        this.state = AdState.DISPLAING;
        this.webView.setFocusListener(this.controllerCallback);
        new ShowSpotCallback(this, frame, fullScreen, landscape, transparent, scale, controller).onStart();
        if (this.spot == null && this.webView.isShownToUser()) {
            controller.impressionCount++;
            POOL.submit(new JsonRequestTask(this, this.params.get("impUrl")));
        }
    }
}
