/*
 * Handles the result of a URL check in the consent flow. With no URL it simply advances. Otherwise
 * it asks the consent SDK for fresh consent information using the publisher id, and schedules the
 * host's exitRunnable 5000 ms later. When the answer arrives, it either shows the privacy policy,
 * or stores a privacy policy version and advances, or builds, loads and shows a consent form. The
 * host's handler, exitRunnable, exitPending flag and consentForm field are shared state read and
 * written by these nested listeners.
 */
package app.billing.callbacks;

import androidx.annotation.Nullable;

import app.ads.AdsHelper;
import com.lanvaza.flashlight.R;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.Objects;

/**
 * Callback to handle consent information update: decides whether advance to next step or open form.
 */
public class ConsentUpdateCallback implements AdsHelper.ResultCallback {
    public final ConsentFlow host;
    public final AdsHelper adsHelper;

    public ConsentUpdateCallback(ConsentFlow host, AdsHelper adsHelper) {
        this.host = host;
        this.adsHelper = adsHelper;
    }

    @Override
    public void onResult(@Nullable String url, int code, @Nullable String message) {
        try {
            // Continue to the next step if there is no URL.
            if ((url == null) || url.isEmpty()) {
                host.advance();
                return;
            }

            // Any exitRunnable still queued from an earlier call is dropped, so only the one
            // posted at the end of this call can fire.
            host.handler.removeCallbacks(host.exitRunnable);
            // The listener below acts only while exitPending is true and clears it first. Only one
            // answer is handled.
            host.exitPending = true;

            // Request consent information update
            String[] publisherIds = new String[]{ host.getString(R.string.pub_id) };
            // A null adsHelper throws here, before any request is made, and the outer catch
            // swallows it.
            Objects.requireNonNull(adsHelper);
            // The request answers later through exactly one of the two listener methods below,
            // usually after exitRunnable has already been posted.
            ConsentInformation.getInstance(host.activity).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    if (!host.exitPending)
                        return;

                    host.exitPending = false;

                    // Update failed
                    ConsentFlow.showPrivacyPolicy(host);
                }

                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    if (!host.exitPending)
                        return;

                    host.exitPending = false;

                    try {
                        // Not in the EEA
                        if (!ConsentInformation.getInstance(host.activity).isRequestLocationInEeaOrUnknown())
                            ConsentFlow.showPrivacyPolicy(host);
                        else {
                            // Determine consent by the status.
                            switch (consentStatus) {
                                // Advance to the next step, if NON_PERSONALIZED or PERSONALIZED consent status is obtained before.
                                case NON_PERSONALIZED:
                                    try {
                                        // Version 2 marks non-personalized consent; if storing it
                                        // throws, the error is logged and the flow still advances.
                                        adsHelper.setPrivacyPolicyVersion(2);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    host.advance();
                                    break;
                                case PERSONALIZED:
                                    try {
                                        // Version 1 marks personalized consent, mirroring the
                                        // mapping used when the form closes.
                                        adsHelper.setPrivacyPolicyVersion(1);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    host.advance();
                                    break;
                                // Otherwise, load the consent form.
                                default:
                                    // host.consentForm must be assigned before any listener method runs,
                                    // because onConsentFormLoaded() reads it.
                                    host.consentForm = adsHelper.buildConsentForm(host.activity, url, new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                            // Store the consent status and personalized level.
                                            try {
                                                ConsentInformation.getInstance(host.activity).setConsentStatus(consentStatus);
                                                // Maps the closed form's status to a version:
                                                // PERSONALIZED gives 1, NON_PERSONALIZED gives 2,
                                                // anything else (for example UNKNOWN) stays 0.
                                                int personalized = 0;
                                                switch (consentStatus) {
                                                    case PERSONALIZED:
                                                        personalized = 1;
                                                        break;
                                                    case NON_PERSONALIZED:
                                                        personalized = 2;
                                                        break;
                                                }
                                                adsHelper.setPrivacyPolicyVersion(personalized);

                                                // No consent given
                                                if (personalized == 0)
                                                    ConsentFlow.finishActivity(host);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Advance to the next step.
                                            host.advance();
                                        }

                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            // Consent form failed.
                                            try {
                                                // A form error finishes the activity and, unlike a
                                                // closed form, does not advance.
                                                ConsentFlow.finishActivity(host);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onConsentFormLoaded() {
                                            // Show the form.
                                            try {
                                                // Called only after load() below completes, by which
                                                // time consentForm has been assigned.
                                                host.consentForm.show();
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // Run the form.
                                    host.consentForm.load();
                                    break;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Failures from the EEA check or from building the form are only logged;
                        // no step is advanced here.
                        e.printStackTrace();
                    }
                }
            });

            // Posted only after the request has been started; the removeCallbacks call above keeps
            // this the single pending copy.
            host.handler.postDelayed(host.exitRunnable, 5000);
        }
        catch (Exception e) {
            // Exceptions from anywhere above, including the requireNonNull on adsHelper and a
            // missing publisher id, are logged and leave no runnable posted.
            e.printStackTrace();
        }
    }
}
