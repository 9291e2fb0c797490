package com.renlenex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.renlenex.app";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "renlenex";
    public final static int VERSION_CODE = 41;
    public final static String VERSION_NAME = "4.5.14";
}
