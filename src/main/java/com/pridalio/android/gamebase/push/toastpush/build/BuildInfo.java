package com.pridalio.android.gamebase.push.toastpush.build;

/**
 * This class has a list of build environment values
 */
public final class BuildInfo
{
    public static final boolean DEBUG = false;
    /**
     * Omits the toastpush segment of this class's own package, so compare against this exact
     * string.
     */
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.push";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "2.56.1";
}
