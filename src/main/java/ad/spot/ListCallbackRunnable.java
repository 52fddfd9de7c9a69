/*
 * Runnable posted by AdSpot.postCallback that hands the list to the listener's onLoaded on the
 * Handler's thread. The owner spot is not stored.
 */
package ad.spot;

import java.util.List;

/**
 * リストコールバッククラス
 */
public final class ListCallbackRunnable implements Runnable {
    /** 呼び出し元コールバックインターフェイス */
    public final AdEventListener callback;
    /** params情報 */
    @SuppressWarnings("rawtypes")
    public final List items;

    public ListCallbackRunnable(AdSpot owner, AdEventListener callback, @SuppressWarnings("rawtypes") List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final void run() {
        if (this.callback != null) {
            this.callback.onLoaded(this.items);
        }
    }
}
