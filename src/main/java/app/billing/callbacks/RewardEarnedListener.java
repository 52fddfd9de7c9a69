/*
 * When a reward is earned, builds an ad-free period text "start,end" in yyyyMMddHHmmss form. It
 * encrypts the text with an RSA key pair kept in the Android Keystore under alias "Default" and
 * saves the Base64 result under "rwperiod". The end is 120 minutes after now or, inside an active
 * period, after the time getPeriodStart(true) returns. The app's hide-ads setting is recomputed
 * afterwards, even when storing failed.
 */
package app.billing.callbacks;

import android.app.Application;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import com.lanvaza.flashlight.MyApp;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;

import app.ads.AdsHelper;
import prefs.PrefsHelper;

public class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final RewardedAdLoadListener owner;

    public RewardEarnedListener(RewardedAdLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        String str;
        MyApp myApp;
        Application application = this.owner.activity.getApplication();
        AdsHelper adsHelper = null;
        // Without a MyApp application or its adManager, nothing is stored, and without MyApp the
        // hide-ads setting is not updated either.
        if (application instanceof MyApp) {
            myApp = (MyApp) this.owner.activity.getApplication();
        } else {
            myApp = null;
        }
        if (!(myApp == null || (adsHelper = myApp.adManager) == null)) {
            try {
                SharedPreferences.Editor edit = PrefsHelper.getPreferences(adsHelper.context).edit();
                boolean withinPeriod = adsHelper.isWithinPeriod();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
                Calendar instance = Calendar.getInstance();
                // Inside an active period the start comes from getPeriodStart(false), falling back
                // to now if that is null; e.g. outside a period, a start ending in 100000 gives an
                // end ending in 120000.
                if (withinPeriod) {
                    instance = adsHelper.getPeriodStart(false);
                    if (instance == null) {
                        instance = Calendar.getInstance();
                    }
                }
                String periodStart = simpleDateFormat.format(instance.getTime()) + ",";
                if (withinPeriod) {
                    instance = adsHelper.getPeriodStart(true);
                    if (instance == null) {
                        instance = Calendar.getInstance();
                    }
                }
                // The reward extends the ad-free period by 120 minutes
                instance.add(12, 120);
                String period = periodStart + simpleDateFormat.format(instance.getTime());
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load((KeyStore.LoadStoreParameter) null);
                // The key pair is generated only when the alias is absent, for the encrypt and
                // decrypt purposes with PKCS1 padding; later rewards reuse it.
                if (!keyStore.containsAlias("Default")) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    generator.initialize(new KeyGenParameterSpec.Builder("Default", 3).setDigests(new String[]{"SHA-256", "SHA-512"}).setEncryptionPaddings(new String[]{"PKCS1Padding"}).build());
                    generator.generateKeyPair();
                }
                // If generation left no key, null is written, and SharedPreferences treats a null
                // string as removing "rwperiod".
                if (!keyStore.containsAlias("Default")) {
                    keyStore = null;
                }
                if (keyStore == null) {
                    str = null;
                } else {
                    PublicKey publicKey = keyStore.getCertificate("Default").getPublicKey();
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    // Mode 1 is Cipher.ENCRYPT_MODE, and only the public key is used, so reading
                    // the value back needs the keystore's private key.
                    cipher.init(1, publicKey);
                    str = Base64.encodeToString(cipher.doFinal(period.getBytes()), 0);
                }
                edit.putString("rwperiod", str);
                // commit writes synchronously, before the hide-ads recomputation below.
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (myApp != null) {
            myApp.setHideAds(myApp.isAdHidden(false));
        }
    }
}
