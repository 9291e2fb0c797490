/*
 * Static helpers: a SHA-1 hex id of a string, UTF-8 URL encoding, a user's Facebook image URL, and
 * the application context kept by init. getAppContext returns null until init has run;
 * TrackerUtils uses it when handed a null context.
 */
package com.renlenex.app.utils;

import android.content.Context;

import com.renlenex.app.member.FacebookMember;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small static helpers: ids by SHA-1, URL encoding and the application context kept from start.
 */
public class Utils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static Context getAppContext() {
        return appContext;
    }

    /**
     * SHA-1 of the UTF-8 bytes as 40 lower-case hex digits.
     */
    public static String getHash1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff gives a value in 0..255, so each byte becomes exactly two digits; for
            // example, byte -1 gives ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getURLEncode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    public static String getUserFbIconUrl(String userId) {
        return FacebookMember.getUserImageUrl(userId);
    }
}
