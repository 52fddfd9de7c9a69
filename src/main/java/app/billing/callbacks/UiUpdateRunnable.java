package app.billing.callbacks;

import com.lanvaza.flashlight.MainActivity;

/**
 * Defers a call to setHideAdsMenuVisible2 with the two flags captured at construction, passed in
 * the same order.
 */
public final class UiUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean first;
    public final boolean second;

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        boolean visible = this.first;
        boolean other = this.second;
        mainActivity.setHideAdsMenuVisible2(visible, other);
    }

    public UiUpdateRunnable(MainActivity mainActivity, boolean visible, boolean other) {
        this.activity = mainActivity;
        this.first = visible;
        this.second = other;
    }
}
