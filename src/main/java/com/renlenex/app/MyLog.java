package com.renlenex.app;

import android.util.Log;

/**
 * Static wrappers over android.util.Log; every method drops the message when isDebug is false.
 * isDebug is set only here and does not follow BuildConfig.DEBUG.
 */
public class MyLog {
	
	private static boolean isDebug = true;
	private static String TAG = "Wachi";
	
	/**
     * Send a VERBOSE log message.
     *
     * @param tag     the tag string
     * @param message the message you would like logged
     */
    public static void v(String tag, String message) {
        if (isDebug) {
            Log.v(tag, message);
        }
    }
    
	/**
     * Send a DEBUG log message.
     *
     * @param tag     the tag string
     * @param message the message you would like logged
     */
    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag     the tag string
     * @param message the message you would like logged
     */
    public static void e(String tag, String message) {
        if (isDebug) {
            Log.e(tag, message);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param tag     the tag string
     * @param message the message you would like logged
     */
    public static void i(String tag, String message) {
        if (isDebug) {
            Log.i(tag, message);
        }
    }

    /**
     * Send a WARNING log message.
     *
     * @param tag     the tag string
     * @param message the message you would like logged
     */
    public static void w(String tag, String message) {
        if (isDebug) {
            Log.w(tag, message);
        }
    }


    /**
     * The info overloads always log under TAG, not under a caller-given tag.
     */
    public static void info(String message) {
        if (isDebug)
            Log.i(TAG, message);
    }

    /**
     * For example, info("load", "ok") logs "load(): ok".
     */
    public static void info(String methodName, String message) {
        if (isDebug)
            Log.i(TAG, methodName + "(): " + message);
    }

    /**
     * For example, info("A", "b", "c") logs "A.b(): c".
     */
    public static void info(String classname, String methodName, String message) {
        if (isDebug)
            Log.i(TAG, classname + "." + methodName + "(): " + message);
    }

}
