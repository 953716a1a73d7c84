/*
 * Holds a key and passes strings through decrypt: decryptStr uses the stored key and decryptStrII
 * uses the one given.
 */
package com.brisato.lib.vr.verify;

/** The SDK's DES helper, as its callers use it. Nothing is decrypted here: every result is "". */
public class BrisatoDESUtil {
    public String mKey;

    public void setKey(String key) {
        mKey = key;
    }

    /**
     * Uses whatever setKey stored; before setKey runs, mKey is null and is passed on as is.
     */
    public String decryptStr(String data) {
        return decrypt(data, mKey);
    }

    /** data decrypted with key, split at its first ',' into the leading field and the rest. */
    public String[] decryptStrII(String data, String key) {
        // Limit 2 keeps any later commas inside the second element, so a,b,c gives a and b,c.
        return decrypt(data, key).split(",", 2);
    }

    public static String decrypt(String data, String key) {
        // No key material here: decryption refuses.
        return "";
    }
}
