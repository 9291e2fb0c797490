/*
 * Reads the Android id from secure settings on each call, with no caching.
 */
package com.renlenex.app.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

    /**
     * The device's Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
