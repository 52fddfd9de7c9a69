/*
 * Handles a tap on the negative button of the WebView dialog: it reports the tap to the parent,
 * closes the dialog only when asked, then logs it.
 */
package com.lanvaza.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * Classe de réponse au clic du bouton Negative
 */
class WebViewNegativeClickListener implements View.OnClickListener {

    private final WebViewButtonsShowListener showListener;
    private final DialogInterface dialogInterface;

    public WebViewNegativeClickListener(WebViewButtonsShowListener showListener, DialogInterface dialogInterface) {
        this.showListener = showListener;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onClick(View v) {
        // The result is sent before any dismiss. When "negative_close" is false the dialog stays
        // open, and each further tap sends another result.
        showListener.dialog.sendWebViewResult("onDialogNegativeClick", showListener.arguments);
        if (showListener.arguments.getBoolean("negative_close")) {
            dialogInterface.dismiss();
        }
        showListener.dialog.logWebViewEvent("negative");
    }
}
