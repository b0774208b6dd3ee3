/*
 * Read-only holder of the stability report settings found in the launching data, with one getter
 * per field. Until something sets them, both flags are false and the version is 0, while the app
 * key and level stay null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Where and how the SDK sends its internal stability reports: the logger app key and its version,
 * whether reporting is on (for everyone or for specific users), and the lowest level sent.
 */
public class LaunchingStability extends ValueObject {
    private String appKey;
    private long appKeyVersion;
    private boolean useFlag;
    private boolean useFlagSpecificUser;
    private String logLevel;

    public String getAppKey() {
        return appKey;
    }

    public long getAppKeyVersion() {
        return appKeyVersion;
    }

    public boolean isUseFlag() {
        return useFlag;
    }

    public boolean isUseFlagSpecificUser() {
        return useFlagSpecificUser;
    }

    public String getLogLevel() {
        return logLevel;
    }
}
