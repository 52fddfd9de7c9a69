package sdk;

import ad.spot.AdEventListener;
import ad.spot.AdSpot;
import ad.spot.ControllerCallback;

/**
 * The ad SDK's posted event (ad/spot): ControllerCallback posts it
 * to the spot's handler to tell the caller's listener (the spot's startCallback)
 * that a slot's ad is loaded.
 */
public final class PostedTask implements Runnable {
    public final ControllerCallback owner;

    public PostedTask(ControllerCallback owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdEventListener startCallback = ((AdSpot) this.owner.controller).startCallback;
        if (startCallback != null) {
            startCallback.onLoadFinished();
        }
    }
}
