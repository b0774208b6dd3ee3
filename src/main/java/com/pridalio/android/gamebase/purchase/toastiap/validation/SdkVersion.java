package com.pridalio.android.gamebase.purchase.toastiap.validation;

// Handle SDK versions as Java constants
public class SdkVersion {
    /**
     * Duplicates BuildInfo.SDK_VERSION in this package, so update both together.
     */
    public static final String SDK_VERSION = "2.56.1";
}
