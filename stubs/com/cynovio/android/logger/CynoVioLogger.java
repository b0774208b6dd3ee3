// Stand-in for the maker's logger SDK static API (com.cynovio.android.logger.CynoVioLogger), which
// is absent. Nothing goes over a network: each log is kept in memory (level, message, fields, with
// the user fields set so far) where a test reads it, and the listener is told the outcome:
// - an entry equal to the last kept one is filtered (filter "DuplicateLogFilter");
// - while offline, the entry is saved for later (getSavedLogs) and onSave is called;
// - a failure set with failNextLog ends the next log with onError;
// - otherwise the entry is kept as sent (getSentLogs) and onSuccess is called.
package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CynoVioLogger {
    /** Gives the user fields a crash report carries. */
    public interface CrashDataAdapter {
        Map<String, Object> getUserFields();
    }

    private static CynoVioLoggerConfiguration configuration;
    private static CynoVioLoggerListener listener;
    private static CrashDataAdapter crashDataAdapter;
    private static final Map<String, Object> userFields = new HashMap<>();
    private static final List<LogEntry> sentLogs = new ArrayList<>();
    private static final List<LogEntry> savedLogs = new ArrayList<>();
    private static boolean offline;
    private static Exception nextFailure;

    private CynoVioLogger() {}

    public static synchronized void initialize(CynoVioLoggerConfiguration configuration) {
        if (configuration.getAppKey() == null || configuration.getAppKey().trim().isEmpty()) {
            throw new IllegalArgumentException("AppKey cannot be null or empty.");
        }
        CynoVioLogger.configuration = configuration;
    }

    public static synchronized boolean isInitialized() {
        return configuration != null;
    }

    public static synchronized void log(LogEntry logEntry) {
        Map<String, Object> fields = new HashMap<>(userFields);
        fields.putAll(logEntry.getUserFields());
        LogEntry entry = LogEntry.newBuilder()
                .setLogLevel(logEntry.getLogLevel())
                .setLogMessage(logEntry.getLogMessage())
                .setUserFields(fields)
                .build();

        if (nextFailure != null) {
            Exception failure = nextFailure;
            nextFailure = null;
            if (listener != null) listener.onError(entry, failure);
        } else if (!sentLogs.isEmpty() && isSame(sentLogs.get(sentLogs.size() - 1), entry)) {
            if (listener != null) listener.onFilter(entry, new LogFilter("DuplicateLogFilter"));
        } else if (offline) {
            savedLogs.add(entry);
            if (listener != null) listener.onSave(entry);
        } else {
            sentLogs.add(entry);
            if (listener != null) listener.onSuccess(entry);
        }
    }

    private static boolean isSame(LogEntry a, LogEntry b) {
        return a.getLogLevel() == b.getLogLevel()
                && String.valueOf(a.getLogMessage()).equals(String.valueOf(b.getLogMessage()))
                && a.getUserFields().equals(b.getUserFields());
    }

    public static synchronized void setUserField(String field, Object value) {
        userFields.put(field, value);
    }

    public static synchronized void setLoggerListener(CynoVioLoggerListener listener) {
        CynoVioLogger.listener = listener;
    }

    public static synchronized void setCrashDataAdapter(CrashDataAdapter adapter) {
        crashDataAdapter = adapter;
    }

    // What a test reads and sets.

    public static synchronized CynoVioLoggerConfiguration getConfiguration() {
        return configuration;
    }

    public static synchronized CrashDataAdapter getCrashDataAdapter() {
        return crashDataAdapter;
    }

    public static synchronized List<LogEntry> getSentLogs() {
        return new ArrayList<>(sentLogs);
    }

    public static synchronized List<LogEntry> getSavedLogs() {
        return new ArrayList<>(savedLogs);
    }

    public static synchronized void setOffline(boolean offline) {
        CynoVioLogger.offline = offline;
    }

    public static synchronized void failNextLog(Exception failure) {
        nextFailure = failure;
    }

    /** Forgets the configuration, the listener, the user fields and the kept logs. */
    public static synchronized void reset() {
        configuration = null;
        listener = null;
        crashDataAdapter = null;
        userFields.clear();
        sentLogs.clear();
        savedLogs.clear();
        offline = false;
        nextFailure = null;
    }
}
