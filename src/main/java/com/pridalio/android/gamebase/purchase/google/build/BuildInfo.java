package com.pridalio.android.gamebase.purchase.google.build;

/**
 * This class has a list of build environment values
 */
public final class BuildInfo
{
    public static final boolean DEBUG = false;
    /**
     * Holds a name that differs from this class's Java package, so match against this string
     * rather than the package.
     */
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.gg";
    /**
     * Code comparing build types must expect the literal value "release".
     */
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "2.56.1";
}
