/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, and passes
 * ciphertext around as Base64 text. Both methods build the key from the UTF-8 bytes of secretKey.
 * Instead of throwing, they return an empty string for null or empty input, a key under 24
 * characters, or any cipher error. decode reverses encode when given the same key.
 */
package com.talteza.android.videoconference.base.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.kobjects.base64.Base64;

public class DESedeUtils {

    /**
     * Private, so the class can't be instantiated and only its static methods are used.
     */
    private DESedeUtils()
    {
        
    }
    
    private static final String ALGORITHM = "DESede";
    
    private static final String CHARSET_CODE = "UTF-8";
    /**
     * 编码
     * @param text
     *            字符串
     * @param secretKey
     *            密钥
     * @return 返回字符串
     */
    public static String encode(String text, String secretKey)
    {
        String result = "";
        // A string of 24 or more characters always encodes to at least 24 UTF-8 bytes, which
        // DESedeKeySpec requires. Only the first 24 bytes are used, so two keys that share those
        // bytes give the same result.
        if (text != null && text.length() > 0 && secretKey != null
            && secretKey.length() >= 24)
        {
            try
            {
                byte[] key = secretKey.getBytes(CHARSET_CODE);
                if (key != null)
                {
                    DESedeKeySpec spec = new DESedeKeySpec(key);
                    SecretKey desKey = SecretKeyFactory
                                                       .getInstance(ALGORITHM)
                                                       .generateSecret(spec);
                    Cipher cipher = Cipher
                                          .getInstance(ALGORITHM
                                                               + "/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, desKey);
                    // PKCS5 padding rounds up to the 8-byte block: a 5-byte text gives 8 bytes of
                    // ciphertext and an 8-byte text gives 16, which Base64 turns into 12 and 24
                    // characters.
                    byte[] secertBytes = cipher
                                               .doFinal(text
                                                                .getBytes(CHARSET_CODE));
                    result = Base64.encode(secertBytes);
                }
            }
            catch (Exception e)
            {
                // Every failure collapses into the empty result, so a caller can't tell a cipher
                // error from empty input.
                result = "";
            }
        }
        return result;
    }

    /**
     * 解码
     * @param text
     *            字符串
     * @param secretKey
     *            密钥
     * @return 返回字符串
     */
    public static String decode(String text, String secretKey)
    {
        String result = "";
        try
        {
            if (text != null && text.length() > 0 && secretKey != null
                && secretKey.length() >= 24)
            {
                byte[] key = secretKey.getBytes(CHARSET_CODE);
                if (key != null)
                {
                    DESedeKeySpec spec = new DESedeKeySpec(key);
                    SecretKey desKey = SecretKeyFactory
                                                       .getInstance(ALGORITHM)
                                                       .generateSecret(spec);
                    byte[] secertBytes = Base64.decode(text);
                    Cipher cipher = Cipher
                                          .getInstance(ALGORITHM
                                                               + "/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, desKey);
                    // If the decoded length isn't a multiple of 8, or the padding doesn't check
                    // out after decryption, doFinal throws, and the catch below turns that into an
                    // empty string.
                    byte[] secertdateBytes = cipher.doFinal(secertBytes);
                    result = new String(secertdateBytes, CHARSET_CODE);
                }
            }
        }
        catch (Exception e)
        {
            result = "";
        }
        return result;
    }
    
}
