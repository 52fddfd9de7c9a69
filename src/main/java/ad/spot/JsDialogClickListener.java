/*
 * On a dialog button click, runs the named JavaScript function with no arguments in the ad web
 * view; for example, script "done" loads javascript:done();.
 */
package ad.spot;

import android.content.DialogInterface;

/** アラートボックスOKボタン押下処理クラス */
public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    /** ウェブビュー */
    public final AdWebView webView;
    /** callbackスクリプト */
    public final String script;

    public JsDialogClickListener(AdWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.webView.loadSafeUrl("javascript:" + this.script + "();");
    }
}
