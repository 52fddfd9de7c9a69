// Stand-in for the Consent SDK (com.google.android.ads.consent:consent-library), which Maven Central does not serve:
// the user's choice for personalised ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
