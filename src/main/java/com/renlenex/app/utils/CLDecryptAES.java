package com.renlenex.app.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a random 16-byte IV sent before the cipher text; the AES-128 key is the
 * first 16 bytes of SHA-256 of the key string. Texts (the "pack" posted to the ytp service and the
 * video URLs in its reply) are Base64 of IV and cipher text under PACK_KEY. Gift track files hold
 * IV and cipher text; decrypt writes the plain track to decryptedFile, in the app's own cache, for the
 * players, which delete it with their player.
 */
public class CLDecryptAES {

    private static final String TAG = "CLDecryptAES";
    private static final String PACK_KEY = "YOUR_PACK_KEY";

    public static String encryptAesWithResult(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, PACK_KEY, iv).doFinal(text.getBytes("UTF-8"));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    public static String decryptAesWithResult(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, PACK_KEY, Arrays.copyOf(in, 16))
                    .doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed", e);
            return null;
        }
    }

    /** The one file that decrypt writes the plain gift track to: tmp.mp3 in the app's own cache. */
    public static File decryptedFile(Context context) {
        return new File(context.getCacheDir(), "tmp.mp3");
    }

    public static void decrypt(File encrypted, String key, File decrypted) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(encrypted);
            byte[] iv = new byte[16];
            int n = 0;
            while (n < iv.length) {
                int r = in.read(iv, n, iv.length - n);
                if (r < 0) throw new IOException("short file");
                n += r;
            }
            in = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, iv));
            out = new FileOutputStream(decrypted);
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) != -1; ) {
                out.write(buf, 0, r);
            }
        } catch (Exception e) {
            Log.e(TAG, "decrypt " + encrypted + " failed", e);
        } finally {
            close(in);
            close(out);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException, IOException {
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
