/*
 * Shows a confirmation dialog with an optional title, an optional message and up to three buttons,
 * all driven by the arguments bundle that the parameterized constructor fills. onCreateDialog
 * builds the AlertDialog from that bundle and attaches an OkCancelButtonsShowListener. Once the
 * dialog is shown, that listener wires each present button to a click listener, which calls back
 * sendOkCancelResult and logOkCancelEvent on this fragment. Results reach the parent fragment
 * manager as fragment results carrying an "event" name plus every argument. Creation, clicks and
 * cancel are logged to Firebase Analytics under a key built from the tag.
 */
package com.lanvaza.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Composant de dialogue de confirmation du style OK / Cancel
 */
public class ConfOkCancelDialog extends DialogFragment {

    public static final int DEFAULT_ARG = 0;

    /**
     * Log d'un dialogue dans Analytics
     * @param suffix : suffixe à rajouter à la clé
     */
    public final void logOkCancelEvent(String suffix) {
        // The event name is the prefix, then the tag, then an optional suffix, joined by
        // underscores. For tag "delete" and suffix "cancel" the key is "aln_ocdlg_delete_cancel"
        // (23 characters). A null tag is formatted as "null". Any exception is printed and not
        // rethrown.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                String key = "aln_ocdlg" + String.format("_%s", getArguments() != null ? getArguments().getString("tag") : "");
                if (suffix != null && !suffix.isEmpty())
                    key += String.format("_%s", suffix);
                // A key longer than 40 characters is cut to its first 39 characters before
                // logging.
                if (key.length() > 40) key = key.substring(0, 39);
                analytics.logEvent(key, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Constructeur par défaut
    public ConfOkCancelDialog() {
    }

    // Constructeur avec paramètres
    public ConfOkCancelDialog(
            String tag, String title, String message,
            String positive, boolean positive_close,
            String negative, boolean negative_close,
            String neutral, boolean neutral_close) {

        // Everything goes into the arguments bundle so it survives fragment re-creation, which
        // goes through the no-argument constructor. Null or empty texts are not stored, so the
        // later containsKey checks treat them as absent, while the tag and the three close flags
        // are always stored.
        Bundle par = new Bundle();
        par.putString("tag", tag);
        if (title != null && !title.isEmpty()) par.putString("title", title);
        if (message != null && !message.isEmpty()) par.putString("message", message);

        if (positive != null && !positive.isEmpty()) par.putString("positive", positive);
        par.putBoolean("positive_close", positive_close);

        if (negative != null && !negative.isEmpty()) par.putString("negative", negative);
        par.putBoolean("negative_close", negative_close);

        if (neutral != null && !neutral.isEmpty()) par.putString("neutral", neutral);
        par.putBoolean("neutral_close", neutral_close);

        this.setArguments(par);
    }

    // Renvoi d'une valeur de résultat vers le fragmment parent après action utilisateur
    public final void sendOkCancelResult(String event, Bundle par) {
        // The result bundle holds the "event" name plus a copy of all arguments, so receivers also
        // get the tag and the close flags. It is posted twice: under "ConfOkCancelDialog" for any
        // listener, and under "ConfOkCancelDialog:" plus the tag for one specific dialog. Callers
        // check par for null first, and an exception such as a detached fragment is printed
        // instead of thrown.
        try {
            Bundle bun = new Bundle();
            bun.putString("event", event);
            bun.putAll(par);
            getParentFragmentManager().setFragmentResult("ConfOkCancelDialog", bun);
            getParentFragmentManager().setFragmentResult("ConfOkCancelDialog:" + par.getString("tag", ""), bun);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Fermeture du dialogue OK / Cancel
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by the back key or a touch outside. A
        // button listener calling dismiss does not come through here.
        super.onCancel(dialog);
        Bundle par = getArguments();
        if (par != null) sendOkCancelResult("onDialogCancel", par);
        logOkCancelEvent("cancel");
    }

    // Affichage du dialogue OK / Cancel
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Activity
        Activity activity = getActivity();

        // Builder de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Transmission des paramètres
        Bundle par = getArguments();

        // Si les param sont posés
        if (par != null) {

            // Titre et message
            if (par.containsKey("title")) builder.setTitle(par.getString("title", ""));
            if (par.containsKey("message")) builder.setMessage(par.getString("message", ""));

            // Les 3 actions optionnelles
            if (par.containsKey("positive"))
                builder.setPositiveButton(par.getString("positive", ""), null);
            // Buttons get a null click handler only so that they appear. Their real click
            // listeners are set after show, because the buttons do not exist before the dialog is
            // shown.
            if (par.containsKey("negative"))
                builder.setNegativeButton(par.getString("negative", ""), null);
            if (par.containsKey("neutral"))
                builder.setNeutralButton(par.getString("neutral", ""), null);
        }

        AlertDialog dialog = builder.create();

        // Attachement dynamique des listeners d'actions possibles
        if (par != null) {
            // Replacing each button's own click listener in onShow bypasses AlertDialog's
            // automatic dismiss on click, so the close flags decide whether the dialog stays open.
            // Without arguments no buttons were added, so no listener is attached.
            dialog.setOnShowListener(new OkCancelButtonsShowListener(this, par));
        }

        // Envoi de l'aspect création du dialogue
        if (savedInstanceState == null) {
            // A non-null saved state means the dialog is being rebuilt, for example after
            // rotation, so the creation event is logged only the first time.
            logOkCancelEvent(null);
        }

        // Renvoi du dialogue créé
        return dialog;
    }
}
