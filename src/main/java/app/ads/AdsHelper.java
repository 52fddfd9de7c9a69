/*
 * Gathers ad-related helpers: it builds ad requests and consent forms from the saved consent
 * status, keeps timestamps and strings in the preferences returned by PrefsHelper, and opens
 * store, subscription and browser pages by intent. Every timestamp uses one 14-digit pattern,
 * yyyyMMddHHmmss, so storeDate, parseDate, getElapsedSince and the period readers agree on it. The
 * period readers decrypt a stored "rwperiod" value with KeyStoreCipher and split it into a start
 * and an end. checkUrls hands a URL list to a UrlCheckTask on a worker thread, and the outcome
 * comes back on the main thread through ResultNotifier and ResultCallback.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import prefs.PrefsHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdsHelper {
    public final Context context;

    public AdsHelper(Context context, boolean useInterstitialAdId) {
        this.context = context;
    }

    /**
     * Only a NON_PERSONALIZED status adds the npa=1 extras for the AdMob adapter, so personalized
     * and unknown status send a plain request.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        ConsentInformation info = ConsentInformation.getInstance(context);
        ConsentStatus status = info.getConsentStatus();

        if (status == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest request = builder.build();

        if (request.isTestDevice(context)) {
            Log.d("AdRequest", "isTestDevice");
        }

        return request;
    }

    /**
     * Writes date as a 14-digit local-time string, or removes key when date is null. commit writes
     * synchronously, so a read right after sees the value, and any exception is printed and
     * swallowed, leaving the caller no sign of failure.
     */
    @SuppressLint("ApplySharedPref")
    public void storeDate(String key, Calendar date) {
        try {
            SharedPreferences prefs = PrefsHelper.getPreferences(this.context);
            SharedPreferences.Editor editor = prefs.edit();

            if (date == null)
                editor.remove(key);
            else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

                editor.putString(key, formatter.format(date.getTime()));
            }

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same write path as storeDate for plain strings, but reports the outcome: true once commit
     * has run, false when an exception was thrown on the way.
     */
    @SuppressLint("ApplySharedPref")
    public boolean storeString(String key, String value) {
        try {
            SharedPreferences prefs = PrefsHelper.getPreferences(this.context);
            SharedPreferences.Editor editor = prefs.edit();

            if (value == null)
                editor.remove(key);
            else
                editor.putString(key, value);

            editor.commit();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getStoredString(String key, String defValue) {
        SharedPreferences prefs = PrefsHelper.getPreferences(this.context);

        return prefs.getString(key, defValue);
    }

    /**
     * Turns a 14-digit string written by storeDate back into a Calendar in the default time zone;
     * null, empty or malformed input makes parse throw and yields null.
     */
    public Calendar parseDate(String string) {
        Calendar result = Calendar.getInstance();

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

            result.setTime(formatter.parse(string));
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns now minus the stored time in milliseconds, divided by divisor unless it is zero, or
     * null when the key is missing or unparseable, since a missing key reads as "" and parseDate
     * rejects it. With divisor 60000 and 150000 ms elapsed the result is 2, as long division
     * truncates; a stored time after now gives a negative value.
     */
    public Long getElapsedSince(String key, Calendar now, long divisor) {
        Long result = null;

        try {
            SharedPreferences prefs = PrefsHelper.getPreferences(this.context);
            Calendar date = parseDate(prefs.getString(key, ""));

            if (date != null) {
                if (now == null)
                    now = Calendar.getInstance();
                long t = now.getTimeInMillis() - date.getTimeInMillis();

                if (divisor != 0)
                    t /= divisor;
                result = t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Adds an optional sku and always the package as query parameters, then opens the page in the
     * store app. For sku "gold" the query is ?sku=gold&package=<package name>; a null or empty sku
     * leaves only package.
     */
    public void openSubscriptions(Context context, String sku) {
        try {
            String uri = "https://play.google.com/store/account/subscriptions";
            String params = "";

            if (sku != null && !sku.isEmpty())
                params += String.format("sku=%s", sku);
            if (!params.isEmpty())
                params += "&";
            params += String.format("package=%s", context.getPackageName());
            if (!params.isEmpty())
                uri += "?" + params;

            openPlayUrl(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context does nothing.
     */
    public void openAppStore(Context context) {
        if (context != null) {
            String pkgName = context.getPackageName();

            try {
                String uri = "https://play.google.com/store/apps/details?id=%1$s";

                openPlayUrl(context, String.format(uri, pkgName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Tries Chrome as a Custom Tab first, then falls back to other browsers.
    public void openCustomTab(Context context, String fullUrl) {
        // The first attempt uses Custom Tab extras, and any failure there moves to the plain
        // browser activity, then the named browser without extras, then any app handling
        // ACTION_VIEW. Only ActivityNotFoundException moves along that inner chain, and the last
        // start is not caught.
        Uri uri = Uri.parse(fullUrl);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Bundle extras = new Bundle();
            // The SESSION extra must be present, even with a null binder, for the intent to be
            // read as a Custom Tab request.
            extras.putBinder("android.support.customtabs.extra.SESSION", null);

            intent.putExtras(extras);
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

            intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
            intent.setData(uri);

            ContextCompat.startActivity(context, intent, null);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");

                    context.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        }
    }

    /**
     * Targets the store app package directly; if it is not installed, startActivity throws, the
     * error is only printed and nothing opens.
     */
    public void openPlayUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the policy version synchronously; unlike the other writers it lets exceptions
     * propagate.
     */
    @SuppressLint("ApplySharedPref")
    public void setPrivacyPolicyVersion(int versionCode) {
        SharedPreferences prefs = PrefsHelper.getPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("privacypolicy", versionCode);
        editor.commit();
    }

    /**
     * Fills the single %s in format with locale suffixes, most specific first. For a zh default
     * with Hant script and format "help%s.html" the list is help-zh-TW.html, help-zh.html,
     * help-en.html, help.html; an English default gives help-en.html, help.html. Entries added
     * before an exception are still returned.
     */
    public String[] buildLocalizedUrls(String format) {
        Locale deflt = Locale.getDefault();
        ArrayList<String> urls = new ArrayList<>();

        try {
            String language = deflt.getLanguage();
            if (Locale.CHINESE.getLanguage().equals(language)) {
                Locale tc = Locale.TRADITIONAL_CHINESE;

                if (deflt.getScript().equals("Hant"))
                    urls.add(String.format(format, String.format("-%s-%s", language, tc.getCountry())));
            }
            urls.add(String.format(format, String.format("-%s", language)));
            if (!Locale.ENGLISH.getLanguage().equals(language))
                urls.add(String.format(format, String.format("-%s", Locale.ENGLISH.getLanguage())));
            urls.add(String.format(format, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urls.toArray(new String[0]);
    }

    /**
     * A malformed privacyUrl is only printed, and the builder then receives a null URL; the form
     * offers both the personalized and non-personalized choice.
     */
    public ConsentForm buildConsentForm(Context context, String privacyUrl, ConsentFormListener listener) {
        URL url = null;

        try {
            url = new URL(privacyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(context, url);
        builder.withListener(listener);
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();

        return builder.build();
    }

    /**
     * True only when a stored, decryptable "rwperiod" holds exactly two 14-digit times and now
     * lies between them, both ends included. A missing value, a null decrypt result, a wrong count
     * or a parse error all give false.
     */
    public boolean isWithinPeriod() {
        boolean result = false;

        try {
            SharedPreferences prefs = PrefsHelper.getPreferences(this.context);
            String period = prefs.getString("rwperiod", "");

            if (period != null && !period.isEmpty()) {
                KeyStoreCipher cipher = new KeyStoreCipher();
                String decrypted = cipher.decrypt(this.context, period);
                String[] dates = decrypted.split(",");

                if (dates.length == 2) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
                    Calendar now = Calendar.getInstance();
                    Calendar date2 = Calendar.getInstance();

                    date2.setTime(formatter.parse(dates[0]));
                    if (now.before(date2))
                        result = false;
                    else {
                        date2.setTime(formatter.parse(dates[1]));
                        result = !now.after(date2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the same "rwperiod" pair as isWithinPeriod; end true picks the second time, otherwise
     * the first, and a missing or malformed value gives null.
     */
    public Calendar getPeriodStart(boolean end) {
        Calendar result = null;

        try {
            SharedPreferences prefs = PrefsHelper.getPreferences(this.context);
            String period = prefs.getString("rwperiod", "");

            if (period != null && !period.isEmpty()) {
                KeyStoreCipher cipher = new KeyStoreCipher();
                String decrypted = cipher.decrypt(this.context, period);
                String[] dates = decrypted.split(",");

                if (dates.length == 2) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

                    result = Calendar.getInstance();
                    result.setTime(formatter.parse(dates[end ? 1 : 0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses no meta property and a one-second connect and read timeout.
     */
    public void checkUrls(String[] urls, AdsHelper.ResultCallback callback) {
        this.checkUrlsInBackground(urls, null, callback, 1000);
    }

    public final void checkUrlsInBackground(
            String[] urls, String metaProperty, AdsHelper.ResultCallback callback, int timeout) {
        try {
            // The array is copied into a list the task drains by polling, so the caller's array
            // stays as it was.
            LinkedList<String> list = new LinkedList<>(Arrays.asList(urls));
            Handler handler = new Handler(Looper.getMainLooper());
            // A new single-thread executor is created per call and shut down once its task ends.
            // The result is posted back on the main looper.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(new UrlCheckTask(this, list, timeout, metaProperty, callback, handler));
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the first URL that answered 200 (null when the list ran out), the last response
     * code (-1 when none answered), and the header or meta value found.
     */
    public interface ResultCallback {
        void onResult(String url, int responseCode, String metaPropertyValue);
    }
}
