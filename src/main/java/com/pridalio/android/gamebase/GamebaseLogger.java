/*
 * Sets the Logger level from the launching log policy and the SDK's own enable flag. Policy ON
 * gives VERBOSE, OFF gives WARN, and SDK follows the flag passed to setEnableLog. Each launching
 * info update and each setEnableLog call recompute the level, and debugEnabled records the
 * outcome.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import com.pridalio.android.gamebase.base.logsetting.StateListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;
import com.pridalio.android.gamebase.observer.LaunchingObserver;

/**
 * Handle log settings by launching information.
 */
final class GamebaseLogger extends LaunchingObserver implements StateListener {
    public static final String PREFIX = "TCGB";

    public static final boolean DEFAULT_ENABLE_LOG = false;
    public static final String DEFAULT_REASON = "SDK";
    public static final LogPolicy DEFAULT_POLICY = LogPolicy.SDK;

    /**
     * Until launching info arrives, the policy is SDK with reason "SDK", so setEnableLog alone
     * decides the level.
     */
    private boolean sdkEnableLog = DEFAULT_ENABLE_LOG;
    private String reason = DEFAULT_REASON;
    private LogPolicy policy = DEFAULT_POLICY;

    private boolean debugEnabled = false;

    public GamebaseLogger() {}

    private void applyLogLevel(final boolean enableLog) {
        // true sets VERBOSE, false sets WARN.
        debugEnabled = enableLog;
        if (enableLog) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }
    }

    boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setupLogPrefix() {
        Logger.setMessagePrefix("LogCat", PREFIX);
    }

    /**
     * Apply the debug log setting that follows the log policy.
     */
    private void updateLogLevel() {
        boolean enabled = false;

        // VERBOSE is set first so the Logger.d message below is printed; applyLogLevel then sets
        // the final level, e.g. policy OFF logs at VERBOSE and then drops to WARN.
        Logger.setLogLevel(Log.VERBOSE);
        switch (policy) {
            case ON:
                enabled = true;
                Logger.d(
                    "GamebaseLogger",
                    "Showing DebugLog is enabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
                break;

            case OFF:
                enabled = false;
                Logger.d(
                    "GamebaseLogger",
                    "Showing DebugLog is disabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
                break;

            case SDK:
                // E.g. policy SDK after setEnableLog(true) gives enabled true and level VERBOSE.
                enabled = sdkEnableLog;
                Logger.d(
                    "GamebaseLogger",
                    "Showing DebugLog would be set by Launching LogPolicy(" + policy.name() + "), and It is because " + reason
                        + ". EnableLog would be " + (enabled ? "ON by SDK" : "OFF by SDK"));
                break;
        }

        applyLogLevel(enabled);
    }
    
    /**
     * Sets whether the SDK enables the logs; applied while the launching log policy is SDK.
     *
     * @param enableLog whether to show the logs.
     */
    @Override
    public void setEnableLog(boolean enableLog) {
        sdkEnableLog = enableLog;
        updateLogLevel();
    }

    @Override
    public void onLaunchingInfoUpdate(final LaunchingInfo launchingInfo) {
        try {
            String value = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy();
            // reason is assigned before valueOf, so an unknown policy name still updates reason
            // while policy falls back to SDK.
            reason = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getReason();
            policy = LogPolicy.valueOf(value);
        } catch (AssertionError e) {
            Logger.d("GamebaseLogger", "Failed to read policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (IllegalArgumentException e) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (NullPointerException e) {
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.");
            policy = DEFAULT_POLICY;
        }

        // Runs on every path, including the fallbacks.
        updateLogLevel();
    }
}
