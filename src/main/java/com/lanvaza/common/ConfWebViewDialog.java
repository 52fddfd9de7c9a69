/*
 * Shows a web page inside a confirmation dialog with up to three buttons, following the same flow
 * as the OK/Cancel dialog. The parameterized constructor stores the tag, URL, button labels and
 * close flags as fragment arguments. onCreateDialog builds the AlertDialog from them and attaches
 * a WebViewButtonsShowListener, whose click handlers call sendWebViewResult and logWebViewEvent
 * back on this fragment. Results go to the parent fragment manager under a generic key and a
 * per-tag key. Creation, clicks and cancel are logged to Firebase Analytics.
 */
package com.lanvaza.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Composant de dialogue de confirmation au format WebView
 */
public class ConfWebViewDialog extends DialogFragment {

    public static final int DEFAULT_ARG = 0;

    /**
     * Log d'un dialogue dans Analytics
     * @param suffix : suffixe à rajouter à la clé
     */
    public final void logWebViewEvent(String suffix) {
        // The key is "aln_wvdlg", then "_" and the tag, then "_" and the suffix when it is
        // non-empty. Tag "terms" with suffix "positive" gives "aln_wvdlg_terms_positive" (24
        // characters). Exceptions are printed, not rethrown.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                String key = "aln_wvdlg" + String.format("_%s", getArguments() != null ? getArguments().getString("tag") : "");
                if (suffix != null && !suffix.isEmpty())
                    key += String.format("_%s", suffix);
                // A key over 40 characters keeps only its first 39.
                if (key.length() > 40) key = key.substring(0, 39);
                analytics.logEvent(key, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Contructeur par défaut
    public ConfWebViewDialog() {
    }

    // Constructeur avec paramètres
    public ConfWebViewDialog(String tag, String url,
                             String positive, boolean positive_close,
                             String negative, boolean negative_close,
                             String neutral, boolean neutral_close) {

        // Unlike the button labels, the URL is stored as given, even when null or empty. Null or
        // empty labels are left out, so their buttons are never added, while the three close flags
        // are always stored.
        Bundle par = new Bundle();
        par.putString("tag", tag);
        par.putString("url", url);

        if (positive != null && !positive.isEmpty()) par.putString("positive", positive);
        par.putBoolean("positive_close", positive_close);

        if (negative != null && !negative.isEmpty()) par.putString("negative", negative);
        par.putBoolean("negative_close", negative_close);

        if (neutral != null && !neutral.isEmpty()) par.putString("neutral", neutral);
        par.putBoolean("neutral_close", neutral_close);

        this.setArguments(par);
    }

    // Renvoi d'une valeur de résultat vers le fragmment parent après action utilisateur
    public final void sendWebViewResult(String event, Bundle par) {
        // Posts one result bundle carrying "event" plus a copy of every argument. It goes first
        // under "ConfWebViewDialog" and then under "ConfWebViewDialog:" with the tag appended, so
        // a parent can listen to all these dialogs or to one tag. A failure such as a missing
        // parent fragment manager is printed instead of thrown.
        try {
            Bundle bun = new Bundle();
            bun.putString("event", event);
            bun.putAll(par);
            getParentFragmentManager().setFragmentResult("ConfWebViewDialog", bun);
            getParentFragmentManager().setFragmentResult("ConfWebViewDialog:" + par.getString("tag", ""), bun);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Annulation du dialogue WebView
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancel covers the back key or a touch outside; a dismissal from a button listener does
        // not come through here.
        super.onCancel(dialog);
        Bundle par = getArguments();
        if (par != null) sendWebViewResult("onDialogCancel", par);
        logWebViewEvent("cancel");
    }

    // Affichage du dialogue WebView
    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Activité
        Activity activity = getActivity();

        // Builder de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Transmission des paramètres
        Bundle par = getArguments();

        // Si activité et param sont posés...
        if (activity != null && par != null) {

            // Création de la WebView
            try {
                // Navigateur principal
                ConstraintLayout lv = new ConstraintLayout(activity);
                // This branch runs only when both the activity and the arguments are present;
                // otherwise the dialog is built with no content and no buttons. A container sized
                // to match its parent holds the WebView.
                ConstraintLayout.LayoutParams lvparams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                lv.setLayoutParams(lvparams);

                // WebView simple
                WebView wv;
                // If building the WebView on the activity throws Resources.NotFoundException, it
                // is built again on the application context instead.
                try {
                    wv = new WebView(activity);
                } catch (Resources.NotFoundException ex) {
                    wv = new WebView(activity.getApplicationContext());
                }
                // JavaScript is turned on for the page loaded from the "url" argument.
                wv.getSettings().setJavaScriptEnabled(true);

                // Positionnement de la WebView
                ConstraintLayout.LayoutParams wvparams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // Constraining all four edges to the parent centers the wrap-content WebView
                // inside the container.
                wvparams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                wvparams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                wvparams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                wvparams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                wv.setLayoutParams(wvparams);

                // Chargement du contenu
                wv.loadUrl(par.getString("url", ""));

                // Ajout de la WebView dans le layout
                lv.addView(wv);

                // Any exception while building the view is printed and skipped, so the dialog
                // still gets its buttons below, just without the WebView.
                builder.setView(lv);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Les 3 actions optionnelles
            if (par.containsKey("positive"))
                builder.setPositiveButton(par.getString("positive", ""), null);
            if (par.containsKey("negative"))
                builder.setNegativeButton(par.getString("negative", ""), null);
            if (par.containsKey("neutral"))
                builder.setNeutralButton(par.getString("neutral", ""), null);
        }

        AlertDialog res = builder.create();

        // Attachement dynamique des listeners d'actions possibles
        if (par != null) {
            // The show listener later replaces each button's click listener, which removes
            // AlertDialog's automatic dismiss so the close flags decide. It is attached only when
            // arguments exist, since without them no buttons were added.
            res.setOnShowListener(new WebViewButtonsShowListener(this, par));
        }

        // Log Analytics
        if (savedInstanceState == null) {
            // Logged only on first creation; a rebuild from saved state skips it.
            logWebViewEvent(null);
        }

        // Renvoi du dialogue créé
        return res;
    }
}
