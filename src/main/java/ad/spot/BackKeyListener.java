/*
 * Consumes Back and Search key presses on a dialog by returning true, so these keys cannot cancel
 * it; other keys pass on.
 */
package ad.spot;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** アラートボタンのバックキー押下処理クラス */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH);
    }
}
