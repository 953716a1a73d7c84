/*
 * Computes a lowercase hex MD5 fingerprint of the app from its package name's UTF-8 bytes followed
 * by the bytes of its signing certificates. The context overload builds that byte sequence and
 * hands it to the byte-array overload, which does the hashing and hex conversion. Both overloads
 * share the one static MessageDigest that the static block creates. The byte-array overload resets
 * that digest at the start of each call.
 */
package com.aldero.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * Created once in the static block and stays null if MD5 is unavailable; every hash call
	 * resets and reuses this single instance.
	 */
	public static MessageDigest messagedigest = null;
	/**
	 * Maps a 4-bit value 0–15 to its lowercase hex character.
	 */
	public static final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	static {
		try {
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsaex) {
			System.err.println(Md5Util.class.getName()
			+ "Init faild, MessageDigest don't support Md5Util.\n"
			+ nsaex.getMessage());
			nsaex.printStackTrace();
		}
	}
	
	public final static int BYTE_LENGTH = 1024;

	public static String getMd5String(Context context) {
		
		byte[] byteArraySignature = new byte[BYTE_LENGTH * 2];
		byte[] byteSignature = new byte[BYTE_LENGTH];
		byte[] sPackage = new byte[BYTE_LENGTH];
		
		try {
			byte[] temp = context.getPackageName().getBytes("UTF-8");
			
			// Package name bytes are capped at BYTE_LENGTH so they fit sPackage.
			int iPackageLen = temp.length >= BYTE_LENGTH ? BYTE_LENGTH : temp.length;
			
			System.arraycopy(temp, 0, sPackage, 0, iPackageLen);
			
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            
            int len = signs.length;
            
			// Each signature gets an equal share of the 1024-byte signature buffer: with 2
			// signatures maxLen is 512, each contributes at most its first 512 bytes, and the
			// total cannot pass BYTE_LENGTH.
			int maxLen = BYTE_LENGTH / len;
			int currentLen = 0;
			
            for (int i = 0; i < len; i++) {
                Signature signature = signs[i];

                temp = signature.toByteArray();
                int cLen = temp.length >= maxLen ? maxLen : temp.length;
                
                System.arraycopy(temp, 0, byteSignature, currentLen, cLen);
                currentLen += cLen;
            }
			
			// Package bytes go first and signature bytes follow directly, so the hashed input is
			// name plus signatures with no separator.
			System.arraycopy(sPackage, 0, byteArraySignature, 0, iPackageLen);
			System.arraycopy(byteSignature, 0, byteArraySignature, iPackageLen, currentLen);

			int len2 = iPackageLen + currentLen;
			
			// Copies only the filled prefix so unused trailing zero bytes are not hashed.
			byte[] byteArraySignature2 = new byte[len2];
			System.arraycopy(byteArraySignature, 0, byteArraySignature2, 0, byteArraySignature2.length);

			return getMd5String(byteArraySignature2);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Reached only when the package lookup or UTF-8 encoding throws.
		return "";
	}

	public static String getMd5String(byte[] bytes) {
		messagedigest.reset();
		messagedigest.update(bytes);
		byte[] bt = messagedigest.digest();
		int len = bt.length;
		StringBuffer sb = new StringBuffer(len * 2);
		// 把密文转换成十六进制的字符串形式
		for (int j = 0; j < len; j++) {
			// Masking before shifting avoids sign extension: byte 0xA7 gives (0xA7 & 0xf0) >> 4 =
			// 10, so 'a', then 0xA7 & 0xf = 7, so '7', producing "a7".
			sb.append(hexDigits[(bt[j] & 0xf0) >> 4]);
			sb.append(hexDigits[bt[j] & 0xf]);
		}
				
		return sb.toString();
	}
}
