/*
 * Decrypts Base64 text with the private half of an RSA key pair kept under the alias "Default" in
 * the Android keystore. getKeyStore opens that keystore and generates the pair first when create
 * is true; decrypt never creates it, so it returns null until a pair exists.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

import javax.crypto.Cipher;

public class KeyStoreCipher {
    public String decrypt(Context context, String encryptedText) throws Exception {
        KeyStore keyStore = getKeyStore(context, false);
        if (keyStore == null)
            return null;

        Key key = keyStore.getKey("Default", null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.DECRYPT_MODE, key);

        // PKCS#1 padding matches the only encryption padding the key is generated with; the
        // decrypted bytes become a String in the platform default charset.
        byte[] bytes = Base64.decode(encryptedText, Base64.DEFAULT);
        byte[] results = cipher.doFinal(bytes);

        return new String(results);
    }

    // Generates the RSA key pair on request if it does not exist yet
    @SuppressLint("ObsoleteSdkInt")
    public KeyStore getKeyStore(Context context, boolean create) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded, with a null parameter, before any alias lookup.
        keyStore.load(null);

        if (create) {
            if (!keyStore.containsAlias("Default")) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                        "Default", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

                builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512);
                builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);

                gen.initialize(builder.build());
                gen.generateKeyPair();
            }
        }

        return !keyStore.containsAlias("Default") ? null : keyStore;
    }
}
