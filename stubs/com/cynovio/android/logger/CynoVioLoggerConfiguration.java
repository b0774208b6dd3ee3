// Stand-in for the maker's logger SDK configuration (com.cynovio.android.logger.CynoVioLoggerConfiguration),
// which is absent: only the builder this SDK calls.
package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;

public class CynoVioLoggerConfiguration {
    private final String appKey;
    private final boolean enabledCrashReporter;
    private final ServiceZone serviceZone;

    private CynoVioLoggerConfiguration(Builder builder) {
        this.appKey = builder.appKey;
        this.enabledCrashReporter = builder.enabledCrashReporter;
        this.serviceZone = builder.serviceZone;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isEnabledCrashReporter() {
        return enabledCrashReporter;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String appKey;
        private boolean enabledCrashReporter = true;
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setEnabledCrashReporter(boolean enabledCrashReporter) {
            this.enabledCrashReporter = enabledCrashReporter;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public CynoVioLoggerConfiguration build() {
            return new CynoVioLoggerConfiguration(this);
        }
    }
}
