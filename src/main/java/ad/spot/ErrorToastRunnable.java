/*
 * Shows a long Toast with the error code and the spot's sid. sid is read by casting the
 * ControllerCallback's controller to AdSpot, so the controller must be an AdSpot.
 */
package ad.spot;

import android.widget.Toast;

/**
 * エラーToastクラス
 */
public final class ErrorToastRunnable implements Runnable {
    /** コントロールコールバック */
    public final ControllerCallback owner;
    /** エラーコード */
    public final ErrorCode error;

    public ErrorToastRunnable(ControllerCallback owner, ErrorCode error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        String errorMsg = "AdSdk Test Mode Message \n[error] " + this.error + "\n[spot id] " + ((AdSpot) this.owner.controller).sid;
        Toast.makeText(AdConfig.instance.context, errorMsg, Toast.LENGTH_LONG).show();
    }
}
