/*
 * Handles a tap on the neutral button of the WebView dialog: it reports the tap to the parent,
 * closes the dialog only when asked, then logs it.
 */
package com.lanvaza.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * Classe de réponse au clic du bouton Neutral
 */
class WebViewNeutralClickListener implements View.OnClickListener {

    private final WebViewButtonsShowListener showListener;
    private final DialogInterface dialogInterface;

    public WebViewNeutralClickListener(WebViewButtonsShowListener showListener, DialogInterface dialogInterface) {
        this.showListener = showListener;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onClick(View v) {
        // The result is sent before any dismiss. When "neutral_close" is false the dialog stays
        // open, and each further tap sends another result.
        showListener.dialog.sendWebViewResult("onDialogNeutralClick", showListener.arguments);
        if (showListener.arguments.getBoolean("neutral_close")) {
            dialogInterface.dismiss();
        }
        showListener.dialog.logWebViewEvent("neutral");
    }
}
