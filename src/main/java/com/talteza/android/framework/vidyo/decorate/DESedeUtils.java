/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text. decode reverses encode when it is given the same key. The key
 * string's UTF-8 bytes feed DESedeKeySpec, which uses only the first 24 bytes. Invalid input and
 * every exception give an empty string.
 */
package com.talteza.android.framework.vidyo.decorate;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3des算法工具类.
 */
public class DESedeUtils {

	private static final String ALGORITHM = "DESede";//定义加密算法

	private static final String CHARSET_CODE = "UTF-8";

	private DESedeUtils() {
	}

	/**
	 * 加密
	 * 
	 * @param src 待加密字符串
	 * @param key 密钥，长度必须大于等于 24
	 * @return 加密后的Base64编码字符串
	 */
	public static String encode(String src, String key) {
		String result = "";

		try {
			// Counts characters, not bytes; 24 characters give at least 24 UTF-8 bytes, and
			// characters beyond that do not change the key.
			if (src != null && src.length() > 0 && key != null
					&& key.length() >= 24) {
				byte byteKey[] = key.getBytes(CHARSET_CODE);

				if (byteKey != null) {
					DESedeKeySpec keySpec = new DESedeKeySpec(byteKey);
					SecretKeyFactory keyFactory = SecretKeyFactory
							.getInstance(ALGORITHM);
					SecretKey desKey = keyFactory.generateSecret(keySpec);

					Cipher cipher = Cipher.getInstance(ALGORITHM
							+ "/ECB/PKCS5Padding");
					cipher.init(Cipher.ENCRYPT_MODE, desKey);

					byte[] ciphertext = cipher.doFinal(src
							.getBytes(CHARSET_CODE));
					// Base64.DEFAULT adds line breaks to the output, including a trailing newline.
					result = new String(Base64.encode(ciphertext,
							Base64.DEFAULT));
				}
			}

		} catch (Exception e) {
		}

		// Also empty when the input is empty or the key is too short, so callers cannot tell
		// failure from an empty result.
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param base64CipherText 待解密且用Base64编码的字符串
	 * @param key 密钥，长度必须大于等于 24
	 * @return 原字符串
	 */
	public static String decode(String base64CipherText, String key) {
		String result = "";
		try {
			if (base64CipherText != null && base64CipherText.length() > 0
					&& key != null && key.length() >= 24) {
				byte byteKey[] = key.getBytes(CHARSET_CODE);
				if (byteKey != null) {
					DESedeKeySpec keySpec = new DESedeKeySpec(byteKey);
					SecretKeyFactory keyFactory = SecretKeyFactory
							.getInstance(ALGORITHM);
					SecretKey desKey = keyFactory.generateSecret(keySpec);

					// DEFAULT decoding accepts the line breaks that encode adds.
					byte[] ciphertext = Base64.decode(base64CipherText,
							Base64.DEFAULT);
					Cipher cipher = Cipher.getInstance(ALGORITHM
							+ "/ECB/PKCS5Padding");
					cipher.init(Cipher.DECRYPT_MODE, desKey);
					// A wrong key usually fails the padding check here, and the method then
					// returns "".
					result = new String(cipher.doFinal(ciphertext), CHARSET_CODE);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

}
