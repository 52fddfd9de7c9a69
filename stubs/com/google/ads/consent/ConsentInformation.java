// Stand-in for the Consent SDK (com.google.android.ads.consent:consent-library), which Maven Central does not serve:
// the status is kept in this app's SharedPreferences file "consent_stand_in"; an update request
// answers later on the main looper with the stored status. The user counts as outside the EEA
// unless setRequestLocationInEeaOrUnknown(true) was called (tests do, to reach the consent form).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).commit();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs.getBoolean("in_eea", false);
    }

    public void setRequestLocationInEeaOrUnknown(boolean inEea) {
        prefs.edit().putBoolean("in_eea", inEea).commit();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }
}
