package ad.spot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import support.EventLogger;

/**
 * The ad SDK's device environment and page JSON: what the
 * spot request tells the ad server about this device, the network check, and the JSON handed to
 * the ad page.
 */
public final class ConditionType {
    /** Set by AdConfig.init. */
    public static ConditionType instance;

    public final String appId;
    /** The SDK's version, sent as "sdkv". */
    public final String sdkVersion = "1.0";
    public final String language = Locale.getDefault().getLanguage();
    public final String os = Build.VERSION.RELEASE;
    public final String networkKind;
    public final String deviceBrand = Build.BRAND;
    public final String deviceName = Build.MODEL;
    /** No advertising id service is used, so none is sent. */
    public final String gaid = "";
    public final float density;
    public final int widthPx;
    public final int heightPx;

    public ConditionType(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.appId = context.getPackageName();
        this.networkKind = getNetworkKind();
        this.density = metrics.density;
        this.widthPx = metrics.widthPixels;
        this.heightPx = metrics.heightPixels;
    }

    /** The template of the page's response JSON: a status and an empty "result". */
    public static JSONObject createResultJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "error");
            json.put("result", new JSONObject());
        } catch (JSONException e) {
            // Fixed names and values: not reached.
        }
        return json;
    }

    /** The JSON handed to the page's ShowAdBefore: where and how the ad is shown. */
    public static String toShowParams(EventLogger iconParams, Activity activity, Rect rect, boolean fullScreen,
                                      boolean landscape, boolean transparent, float scale) throws AdException {
        try {
            JSONObject json = new JSONObject();
            json.put("x", rect.left);
            json.put("y", rect.top);
            json.put("width", rect.width());
            json.put("height", rect.height());
            json.put("density", activity.getResources().getDisplayMetrics().density);
            json.put("fullScreen", fullScreen);
            json.put("landscape", landscape);
            json.put("transparent", transparent);
            json.put("scale", scale);
            if (iconParams != null) {
                json.put("iconParams", iconParams.toJson());
            }
            return json.toString();
        } catch (JSONException e) {
            throw new AdException(ErrorCode.PARAM);
        }
    }

    /** The kind of the connected network ("wifi", "mobile" or "other"), or "" with no network. */
    @SuppressWarnings("deprecation")
    public static String getNetworkKind() {
        ConnectivityManager manager = (ConnectivityManager) AdConfig.instance.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
}
