// Stand-in for AdMob (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// every request gets the same blank ad, so a request keeps none of the network extras the app adds;
// no device is a test device.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

public final class AdRequest {
    AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
