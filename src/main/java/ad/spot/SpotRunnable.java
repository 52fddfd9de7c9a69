/*
 * Runnable that forwards an end event to the startCallback of the AdSpot behind a
 * ControllerCallback. Mode 0 calls onClose, any other mode calls onComplete, and nothing happens
 * when startCallback is null.
 */
package ad.spot;

/**
 * スポットコールバッククラス
 */
public final class SpotRunnable implements Runnable {
    /** 処理モード */
    public final int mode;
    /** コントロールコールバック */
    public final ControllerCallback owner;

    public SpotRunnable(ControllerCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                // The controller is cast to AdSpot when the runnable runs, so owner.controller
                // must be an AdSpot at that time.
                AdEventListener startCallback = ((AdSpot) this.owner.controller).startCallback;
                if (startCallback != null) {
                    startCallback.onClose();
                }
                break;
            }
            default: {
                AdEventListener startCallback = ((AdSpot) this.owner.controller).startCallback;
                if (startCallback != null) {
                    startCallback.onComplete();
                }
            }
        }
    }
}
