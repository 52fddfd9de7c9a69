// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// there is nothing to set up, so initialising only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize " + context.getPackageName());
    }
}
