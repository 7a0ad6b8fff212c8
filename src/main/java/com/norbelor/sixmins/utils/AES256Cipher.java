package com.norbelor.sixmins.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 over the SHA-256 of the key string, as Base64 text. The IV is fixed, so the same text
 * always encodes the same way: encoded values can be looked up in the local tables.
 */
public class AES256Cipher {
	private static final byte[] IV = new byte[16];

	public static String AES_Encode(String text, String key) {
		try {
			byte[] encoded = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(encoded, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String AES_Decode(String text, String key) {
		try {
			byte[] decoded = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(decoded, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
