/*
 * Computes MD5 digests and renders them as lowercase hex. Text is hashed from its UTF-8 bytes in
 * one step, while files are streamed through the digest. Both paths share the md5 and toHex
 * helpers.
 */
package com.lanrato.riversdk.common.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters: of text (signs, ids, cache names) and of files.
 */
public class EncryptUtil {

    /** MD5 of the text; null gives "". */
    public static String encrypt(String content) {
        if (content == null) {
            return "";
        }
        MessageDigest md5 = md5();
        return toHex(md5.digest(content.getBytes(Charset.forName("UTF-8"))));
    }

    /** MD5 of the file's bytes, or null when it cannot be read. */
    public static String hash(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md5 = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so a file of any size is hashed without loading it whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            return toHex(md5.digest());
        } catch (IOException e) {
            // A read failure gives null, the same answer as a missing or non-regular file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is wrapped as unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte yields two digits, high nibble first. Masking after the shift undoes sign
            // extension, so byte 0xA3 (-93) gives 10 and 3, which is "a3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
