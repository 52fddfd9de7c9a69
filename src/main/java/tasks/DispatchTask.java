package tasks;

import ad.spot.AdEventListener;
import ad.spot.AdSpot;
import ad.spot.ControllerCallback;

/**
 * The ad SDK's posted event (ad/spot): ControllerCallback posts it
 * to the spot's handler to tell the caller's listener (the spot's startCallback)
 * that the spot's ads were fetched again.
 */
public final class DispatchTask implements Runnable {
    public final ControllerCallback owner;

    public DispatchTask(ControllerCallback owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdEventListener startCallback = ((AdSpot) this.owner.controller).startCallback;
        if (startCallback != null) {
            startCallback.onRefresh();
        }
    }
}
