package app.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The app and device values sent with every ad request; AdManager.init fills them.
 */
public final class AppConstants {
    public static String appId = "";
    public static String lang = "";
    /** The advertising id: none is read here. */
    public static String gaid = "";
    public static int screenWidth;
    public static int screenHeight;
    public static int appVersion;
    public static float density;
    private static ConnectivityManager connectivity;

    private AppConstants() {
    }

    public static void init(Context context, String id) {
        appId = id;
        lang = Locale.getDefault().getLanguage();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The kind of the active network ("wifi" or "mobile"), or "" when offline. */
    public static String getNetwork() {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
