// Stand-in for the Consent SDK (com.google.android.ads.consent:consent-library), which Maven Central does not serve:
// told the consent status once an update request ends.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
