/*
 * Clears one slot's flag in MainActivity.adLoading when run, the same reset a failed interstitial
 * load performs.
 */
package app.billing.callbacks;

import com.lanvaza.flashlight.MainActivity;

public final class ResetAdFlagRunnable implements Runnable {
    public final int adIndex;

    @Override
    public final void run() {
        MainActivity.adLoading[this.adIndex] = false;
    }

    public ResetAdFlagRunnable(int adIndex) {
        this.adIndex = adIndex;
    }
}
