package sdk;

import ad.spot.AdEventListener;
import ad.spot.AdSpot;
import ad.spot.ControllerCallback;
import ad.spot.ErrorCode;

/**
 * The ad SDK's posted error event (ad/spot): ControllerCallback
 * posts it to the spot's handler to tell the caller's listener (the spot's startCallback) the error.
 */
public final class SdkRunnable implements Runnable {
    public final ControllerCallback owner;
    public final ErrorCode errorCode;

    public SdkRunnable(ControllerCallback owner, ErrorCode errorCode, int kind) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        AdEventListener startCallback = ((AdSpot) this.owner.controller).startCallback;
        if (startCallback != null) {
            startCallback.onError(this.errorCode);
        }
    }
}
