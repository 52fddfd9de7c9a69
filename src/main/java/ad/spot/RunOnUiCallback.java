/*
 * Listener whose onStart, on the Activity's UI thread, passes the held callback to the spot's
 * execute and then calls finishProcess. runOnUiThread runs at once when already on the UI thread,
 * so finishProcess follows execute directly.
 */
package ad.spot;

import android.app.Activity;

/**
 * UIスレッド実行コールバッククラス
 */
public final class RunOnUiCallback extends AdEventListener {
    /** コントロールタスク */
    public final AdSpot spot;
    /** アクティビティ */
    public final Activity activity;
    /** 返答処理の実行待ちコールバック */
    public final AdEventListener callback;

    public RunOnUiCallback(AdSpot spot, Activity activity, AdEventListener callback) {
        this.spot = spot;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
        this.activity.runOnUiThread(() -> {
            this.spot.execute(callback);
            this.activity.runOnUiThread(() -> this.spot.finishProcess());
        });
    }
}
