// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// an error of an ad load or show.
package com.google.android.gms.ads;

public class AdError {
}
