package app.billing.callbacks;

import com.lanvaza.flashlight.MainActivity;

/**
 * Clears the loading flag of interstitial slot adIndex so that slot can be requested again.
 */
public final class ResetAdFlagRunnable implements Runnable {
    public final int adIndex;

    @Override
    public final void run() {
        int i = this.adIndex;
        MainActivity.adLoading[i] = false;
    }

    public ResetAdFlagRunnable(int i) {
        this.adIndex = i;
    }
}
