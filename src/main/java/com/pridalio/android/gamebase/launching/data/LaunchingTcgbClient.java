/*
 * Groups the tcgbClient part of the launching reply: the forced remote settings, the stability
 * report settings and the common indicator, each of which may be null. The forced log policy sits
 * two levels down, at getForceRemoteSettings().getLog().getPolicy(), so a caller must check each
 * step for null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The SDK's own settings in the launching data.
 */
public class LaunchingTcgbClient extends ValueObject {
    private ForceRemoteSettings forceRemoteSettings;
    private LaunchingStability stability;
    private LaunchingInnerCommonIndicator innerCommonIndicator;

    public ForceRemoteSettings getForceRemoteSettings() {
        return forceRemoteSettings;
    }

    public LaunchingStability getStability() {
        return stability;
    }

    public LaunchingInnerCommonIndicator getInnerCommonIndicator() {
        return innerCommonIndicator;
    }

    /**
     * Settings the server forces on the SDK, such as its log policy.
     */
    public static class ForceRemoteSettings extends ValueObject {
        private Log log;

        public Log getLog() {
            return log;
        }
    }

    /**
     * The debug log policy ("ON", "OFF" or "SDK") and why.
     */
    public static class Log extends ValueObject {
        /**
         * Kept as plain text. Its three values have the same names as LogPolicy's constants.
         */
        private String policy;
        private String reason;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }
}
