package com.lanvaza.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

// Composant de progression
public class CustProgressDialog extends DialogFragment {

    /**
     * Acts only on a CustProgressDialog found under the tag whose dialog is showing. A null
     * manager returns at once, and any exception is only printed.
     */
    static public void dismissByTag(FragmentManager manager, String tag) {
        if (manager == null) return;
        try {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment instanceof CustProgressDialog) {
                Dialog dialog = ((CustProgressDialog) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    ((CustProgressDialog) fragment).dismiss();
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Log d'un dialogue dans Analytics
     * @param suffix : suffixe à rajouter à la clé
     */
    public final void logProgressEvent(String suffix) {
        // Analytics failures are caught and only printed, so logging never interrupts the dialog
        // flow.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                // Tag "load" with no suffix gives "aln_pdlg_load", and no arguments gives
                // "aln_pdlg_".
                String key = "aln_pdlg" + String.format("_%s", getArguments() != null ? getArguments().getString("tag") : "");
                if (suffix != null && !suffix.isEmpty())
                    key += String.format("_%s", suffix);
                // A key longer than 40 characters keeps only its first 39.
                if (key.length() > 40) key = key.substring(0, 39);
                analytics.logEvent(key, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Constructeur par défaut
    public CustProgressDialog() {
    }

    // Constructeur avec paramètres
    public CustProgressDialog(String tag, int layout, int msgid, String message) {
        // Layout and msgid are read back as resource ids. The message is stored even if null and
        // is shown as "".
        Bundle par = new Bundle();
        par.putString("tag", tag);
        par.putInt("layout", layout);
        par.putInt("msgid", msgid);
        par.putString("message", message);
        this.setArguments(par);
    }

    // Renvoi d'une valeur de résultat vers le fragmment parent
    public final void sendProgressResult(String event, Bundle par) {
        try {
            Bundle bun = new Bundle();
            bun.putString("event", event);
            bun.putAll(par);
            getParentFragmentManager().setFragmentResult("CustProgressDialog", bun);
            // The result is posted under the generic key and under a tag-specific key such as
            // "CustProgressDialog:load".
            getParentFragmentManager().setFragmentResult("CustProgressDialog:" + par.getString("tag", ""), bun);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Annulation du dialogue de progression
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Bundle par = getArguments();
        // Without arguments no result is posted, but the cancel is still logged.
        if (par != null) sendProgressResult("onDialogCancel", par);
        logProgressEvent("cancel");
    }

    // Affichage du dialogue
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // When restored from saved state, the dialog is built again with its view, but no creation
        // result or log is sent then.

        // Activité
        Activity activity = getActivity();

        // Builder de dialogue, pas de titre
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Transmission des paramètres
        Bundle par = getArguments();

        // Si l'activité et les param sont posés
        if (activity != null && par != null) {

            // If inflation fails or msgid is not in the layout, the error is printed and the
            // dialog is built without a view.
            try {
                // Positionnement de la vue personnalisée
                LayoutInflater inflater = activity.getLayoutInflater();

                // Création de la vue en la stockant...
                View view = inflater.inflate(par.getInt("layout"), null);

                // Ajout du message
                TextView tv = view.findViewById(par.getInt("msgid"));
                tv.setText(par.getString("message", ""));

                // Contruction avec la vue
                builder.setView(view);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        AlertDialog dialog = builder.create();

        // Envoi de l'aspect création du dialogue seulement à la 1ere saisie
        if (savedInstanceState == null) {
            if (par != null) {
                // The parent is told the dialog was created, only on first creation.
                sendProgressResult("onCreateDialog", par);
            }
            // Logged even when there are no arguments.
            logProgressEvent(null);
        }

        // Renvoi du dialogue créé
        return dialog;
    }
}
