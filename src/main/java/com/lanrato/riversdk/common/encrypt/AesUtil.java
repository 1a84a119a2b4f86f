package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 256-bit key taken from SHA-256 of the key text. The output is Base64
 * of a random 16-byte IV followed by the cipher text.
 */
public class AesUtil {
    private static final String TAG = "AesUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    /** The encrypted text, or null when content or key is null or encryption fails. */
    public static String encrypt(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.e(TAG, "encrypt error: " + e);
            return null;
        }
    }

    /** The plain text, or null when the input is not from encrypt with this key. */
    public static String decrypt(String encrypted, String key) {
        if (encrypted == null || key == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (Exception e) {
            LogHelper.e(TAG, "decrypt error: " + e);
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), "AES");
    }
}
