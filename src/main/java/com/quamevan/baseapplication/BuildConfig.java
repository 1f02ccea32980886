package com.quamevan.baseapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quamevan.cbn";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cbn";
    public static final int VERSION_CODE = 23;
    public static final String VERSION_NAME = "1.6.4";
}
