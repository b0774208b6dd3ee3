// Stand-in for the maker's logger SDK instance logger (com.cynovio.android.logger.Logger), which is
// absent. Nothing goes over a network: each log is kept in memory (getLogs) with its level, its
// code as the message and its fields, plus the category under "logType" and the user fields set so far.
package com.cynovio.android.logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Logger {
    private final LoggerConfiguration configuration;
    private final Map<String, Object> userFields = new HashMap<>();
    private final List<LogEntry> logs = new ArrayList<>();

    Logger(LoggerConfiguration configuration) {
        this.configuration = configuration;
    }

    public LoggerConfiguration getConfiguration() {
        return configuration;
    }

    public void debug(String category, String code, Map<String, ?> fields) {
        log(LogLevel.DEBUG, category, code, fields);
    }

    public void info(String category, String code, Map<String, ?> fields) {
        log(LogLevel.INFO, category, code, fields);
    }

    public void warn(String category, String code, Map<String, ?> fields) {
        log(LogLevel.WARN, category, code, fields);
    }

    public void error(String category, String code, Map<String, ?> fields) {
        log(LogLevel.ERROR, category, code, fields);
    }

    public void fatal(String category, String code, Map<String, ?> fields) {
        log(LogLevel.FATAL, category, code, fields);
    }

    public synchronized void setUserField(String field, String value) {
        userFields.put(field, value);
    }

    private synchronized void log(LogLevel level, String category, String code, Map<String, ?> fields) {
        Map<String, Object> all = new HashMap<>(userFields);
        all.putAll(fields);
        all.put("logType", category);
        logs.add(LogEntry.newBuilder().setLogLevel(level).setLogMessage(code).setUserFields(all).build());
    }

    public synchronized List<LogEntry> getLogs() {
        return new ArrayList<>(logs);
    }
}
