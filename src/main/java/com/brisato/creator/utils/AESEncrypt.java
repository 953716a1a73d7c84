/*
 * Static AES/CBC helpers with a fixed key and IV that turn a string into hex-encoded ciphertext
 * and back. The mode uses NoPadding, so encrypt fills the plaintext with zero bytes up to a whole
 * number of blocks, and desEncrypt strips trailing zero bytes after decrypting. Both methods
 * return null on any exception.
 */
package com.brisato.creator.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AESEncrypt {
    public static final String ENCRYPT_KEY = "YOUR_AES_KEY_16B";

    public static final String CIPER_MODE = "AES/CBC/NoPadding";
    public static final String ENCRYPT_ALG = "AES";

    public static final String IV = "0000000000000000";

    public static String desEncrypt(String plainText) {
        try {
            // The input must be hex whose decoded length is a multiple of the block size;
            // otherwise decodeHex or doFinal throws and the method returns null.
            byte[] encrypt = Hex.decodeHex(plainText.toCharArray());

            Cipher cipher = Cipher.getInstance(CIPER_MODE);

            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

            SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes(), ENCRYPT_ALG);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            // 解密并去除尾部的全0填充
            byte[] result = cipher.doFinal(encrypt);
            int len = result.length;
            // At most the last 15 bytes are checked, and the loop stops at the first non-zero
            // byte. For example, 20 bytes padded to 32 lose their 12 trailing zeros. Zero bytes
            // that were really part of the text at its end are removed as well.
            for (int i = result.length - 1; i > result.length - 16; i--) {
	        if (result[i] == 0)
	            len--;
	        else
	            break;
            }

            // Both directions use the platform default charset, so a round trip needs the same
            // default on each side.
            return new String(result, 0, len);
        } catch (Exception e) {
            LogUtil.d("desEncryptTest", "e = " + e);
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(CIPER_MODE);

            // 分组密码中分组拟补模式设置
            int blockSize = cipher.getBlockSize();

            byte[] bsp = content.getBytes();

            // 需要填充
            int plaintextLength = bsp.length;
            if (plaintextLength % blockSize != 0) {
                // For example, 20 bytes with blockSize 16 become 20 + (16 - 4) = 32. Lengths that
                // are already a multiple, including 0, stay the same.
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(bsp, 0, plaintext, 0, bsp.length);

            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

            SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes(), ENCRYPT_ALG);

            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            byte[] result = cipher.doFinal(plaintext);

            return Hex.encodeHexString(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
