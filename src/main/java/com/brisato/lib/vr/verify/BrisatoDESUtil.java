package com.brisato.lib.vr.verify;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) decryption of Base64 text. The key is the first 8 bytes of the key
 * string the caller gives (zero-padded when shorter). Anything that does not decrypt gives "".
 */
public class BrisatoDESUtil {
    public static final String TAG = "ccc";
    public String mKey;

    public void setKey(String key) {
        mKey = key;
    }

    public String decryptStr(String data) {
        return decrypt(data, mKey);
    }

    /** data decrypted with key, split at its first ',' into the leading field and the rest. */
    public String[] decryptStrII(String data, String key) {
        return decrypt(data, key).split(",", 2);
    }

    public static String decrypt(String data, String key) {
        if (data == null || key == null) {
            return "";
        }
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
            byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "decrypt failed: " + e);
            return "";
        }
    }
}
