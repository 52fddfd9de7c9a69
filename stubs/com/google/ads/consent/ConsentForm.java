// Stand-in for the Consent SDK (com.google.android.ads.consent:consent-library), which Maven Central does not serve:
// the form is a plain dialog listing the options its builder enabled. Picking one closes it with
// that status; closing it otherwise reports UNKNOWN. load() answers later on the main looper, with an
// error when there is no privacy policy URL.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<ConsentStatus> options;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        options = builder.options;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (privacyUrl == null)
                listener.onConsentFormError("No privacy policy URL");
            else
                listener.onConsentFormLoaded();
        });
    }

    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = options.get(i) == ConsentStatus.PERSONALIZED ? "Personalized ads" : "Non-personalized ads";
        ConsentStatus[] chosen = {ConsentStatus.UNKNOWN};
        new AlertDialog.Builder(context)
                .setTitle("Ads consent (" + privacyUrl + ")")
                .setItems(labels, (dialog, which) -> chosen[0] = options.get(which))
                .setOnDismissListener(dialog -> listener.onConsentFormClosed(chosen[0], false))
                .show();
    }

    public static final class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private final List<ConsentStatus> options = new ArrayList<>();

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
