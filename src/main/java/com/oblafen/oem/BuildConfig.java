package com.oblafen.oem;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.oblafen.oem.bingomenow";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "bingomenow";
    public static final int VERSION_CODE = 22;
    public static final String VERSION_NAME = "1.0.22";
}
