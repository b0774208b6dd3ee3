package com.pridalio.android.gamebase.push.fcm.build;

/**
 * This class has a list of build environment values
 */
public final class BuildInfo
{
    /**
     * Constant false, so blocks guarded by if (DEBUG) are compiled out of this build.
     */
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.push.fcm";
    public static final String BUILD_TYPE = "release";
    /**
     * Same value as the other modules' SDK_VERSION constants, so keep them in step.
     */
    public static final String SDK_VERSION = "2.56.1";
}
