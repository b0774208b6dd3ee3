package com.pridalio.android.gamebase.push.toastpush.version;

// Handle SDK versions as Java constants
public class SdkVersion {
    /**
     * Duplicates BuildInfo.SDK_VERSION in toastpush.build, so update both together.
     */
    public static final String SDK_VERSION = "2.56.1";
}
