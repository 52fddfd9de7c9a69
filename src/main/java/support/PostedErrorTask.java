package support;

import ad.spot.AdEventListener;
import ad.spot.AdSpot;

/**
 * The ad SDK's completion notice (ad/spot): AdSpot.postCompletion
 * posts it to tell a show's callback that the show has ended.
 */
public final class PostedErrorTask implements Runnable {
    public final AdEventListener callback;

    public PostedErrorTask(AdSpot spot, AdEventListener callback, int kind) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onComplete();
    }
}
