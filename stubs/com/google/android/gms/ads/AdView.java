// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// a banner view that, once loadAd is called, shows a plain grey "Ad" placeholder of its size.
// It never reports a failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
    }

    /** The placeholder holds nothing to release. */
    public void destroy() {
    }

    public void loadAd(AdRequest request) {
        int heightDp = (adSize == null || adSize.height < 0) ? 50 : adSize.height;
        setMinHeight(Math.round(heightDp * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setText("Ad");
    }
}
