package com.pridalio.android.gamebase.purchase.toastiap.validation;

/**
 * This class has a list of build environment values
 */
public final class BuildInfo
{
    /**
     * Constant false, so blocks guarded by if (DEBUG) are compiled out of this build.
     */
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.toastiap";
    public static final String BUILD_TYPE = "release";
    /**
     * Duplicated by SdkVersion in this package, so change both values together.
     */
    public static final String SDK_VERSION = "2.56.1";
}
