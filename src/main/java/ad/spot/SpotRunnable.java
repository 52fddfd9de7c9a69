package ad.spot;

/**
 * スポットコールバッククラス
 */
public final class SpotRunnable implements Runnable {
    /** 処理モード */
    public final int mode;
    /** コントロールコールバック */
    public final ControllerCallback spot;

    public SpotRunnable(ControllerCallback spot, int mode) {
        this.mode = mode;
        this.spot = spot;
    }

    @Override
    public final void run() {
        // Mode 0 reports close; every other mode reports completion. The owner must be an AdSpot,
        // and a null start callback is skipped.
        switch(this.mode) {
            case 0: {
                AdEventListener startCallback = ((AdSpot) this.spot.controller).startCallback;
                if (startCallback != null) {
                    startCallback.onClose();
                }
                break;
            }
            default: {
                AdEventListener startCallback = ((AdSpot) this.spot.controller).startCallback;
                if (startCallback != null) {
                    startCallback.onComplete();
                }
            }
        }
    }
}
