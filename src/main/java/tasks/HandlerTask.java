package tasks;

import ad.spot.AdEventListener;
import ad.spot.AdSpot;
import ad.spot.ControllerCallback;

/**
 * The ad SDK's posted event (ad/spot): ControllerCallback posts it
 * to the spot's handler to tell the caller's listener (the spot's startCallback)
 * that a kept ad view lost its window.
 */
public final class HandlerTask implements Runnable {
    public final ControllerCallback owner;

    public HandlerTask(ControllerCallback owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdEventListener startCallback = ((AdSpot) this.owner.controller).startCallback;
        if (startCallback != null) {
            startCallback.onLoadFailed();
        }
    }
}
