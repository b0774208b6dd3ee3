/*
 * An immutable value holder passed to the logger setup. All fields are fixed in the constructors
 * and only read afterwards.
 */
package com.pridalio.android.gamebase.toastlogger;

/**
 * What the app starts the remote log service with: its logger app key, the service zone and
 * whether crashes are reported.
 */
public class LoggerConfiguration {
    private final String appKey;
    private final String zoneType;
    private final boolean enableCrashReporter;

    /**
     * A shorthand for zone "real" with crash reporting turned on.
     */
    public LoggerConfiguration(String appKey) {
        this(appKey, "real", true);
    }

    /**
     * No value is checked, so a null appKey or zoneType is kept exactly as given.
     */
    public LoggerConfiguration(String appKey, String zoneType, boolean enableCrashReporter) {
        this.appKey = appKey;
        this.zoneType = zoneType;
        this.enableCrashReporter = enableCrashReporter;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getZoneType() {
        return zoneType;
    }

    public boolean getEnableCrashReporter() {
        return enableCrashReporter;
    }

    @Override
    public String toString() {
        return "LoggerConfiguration{appKey='" + appKey + "', zoneType='" + zoneType
                + "', enableCrashReporter=" + enableCrashReporter + "}";
    }
}
