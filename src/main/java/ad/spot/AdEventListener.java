package ad.spot;

import java.util.List;

/**
 * The ad SDK's event listener. A caller extends it and
 * overrides the events it wants; the SDK's own callbacks extend it too. Every event does nothing here.
 */
public class AdEventListener {
    /** A held callback runs: the spot has started. */
    public void onStart() {
    }

    /** A slot's ad is loaded. */
    public void onLoadFinished() {
    }

    /** A kept ad view lost its window. */
    public void onLoadFailed() {
    }

    /** The spot's ads were fetched again. */
    public void onRefresh() {
    }

    /** The spot was paused. */
    public void onPause() {
    }

    /** The ad view got the focus back. */
    public void onResume() {
    }

    public void onError(ErrorCode errorCode) {
    }

    /** The loaded spots handed to a native show. */
    public void onLoaded(List<?> items) {
    }

    /** The caller's view of a pause: the spot's ads were taken down. */
    public void onClose() {
    }

    /** The caller's view of a show that ended, or of a resume. */
    public void onComplete() {
    }
}
