// Stand-in for the maker's logger SDK log entry (com.cynovio.android.logger.LogEntry), which is
// absent: only the members this SDK calls, plus the getters a test reads a kept log with.
package com.cynovio.android.logger;

import java.util.HashMap;
import java.util.Map;

public class LogEntry {
    private final LogLevel logLevel;
    private final String logMessage;
    private final Map<String, Object> userFields;

    private LogEntry(LogLevel logLevel, String logMessage, Map<String, Object> userFields) {
        this.logLevel = logLevel;
        this.logMessage = logMessage;
        this.userFields = userFields;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public Map<String, Object> getUserFields() {
        return userFields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private LogLevel logLevel = LogLevel.INFO;
        private String logMessage;
        private final Map<String, Object> userFields = new HashMap<>();

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setUserFields(Map<String, ?> userFields) {
            this.userFields.putAll(userFields);
            return this;
        }

        public LogEntry build() {
            return new LogEntry(logLevel, logMessage, userFields);
        }
    }
}
