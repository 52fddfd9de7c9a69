// Stand-in for the Consent SDK (com.google.android.ads.consent:consent-library), which Maven Central does not serve:
// told when the consent form is loaded, closed (with the chosen status) or fails.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
