// Stand-in for the maker's logger SDK instance-logger configuration
// (com.cynovio.android.logger.LoggerConfiguration), which is absent: only the builder this SDK calls.
package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;

public class LoggerConfiguration {
    private final String appKey;
    private final ServiceZone serviceZone;

    private LoggerConfiguration(String appKey, ServiceZone serviceZone) {
        this.appKey = appKey;
        this.serviceZone = serviceZone;
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public static class Builder {
        private String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public LoggerConfiguration build() {
            return new LoggerConfiguration(appKey, serviceZone);
        }
    }
}
