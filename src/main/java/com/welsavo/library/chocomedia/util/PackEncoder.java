package com.welsavo.library.chocomedia.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the page body sent as "pack", by the app's text scheme: AES-128-CBC (PKCS5) keyed with
 * the first 16 bytes of SHA-256 of the key string, a random IV, Base64 of IV followed by the
 * cipher text.
 */
public class PackEncoder {
    private static final String KEY = "YOUR_PACK_KEY";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String body) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(UTF8)), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(body.getBytes(UTF8));
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // AES and SHA-256 are always present, so this does not happen.
            throw new IllegalStateException(e);
        }
    }
}
