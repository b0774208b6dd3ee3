// Stand-in for the maker's logger SDK instance-logger registry (com.cynovio.android.logger.LoggerManager),
// which is absent: one logger per app key, made once.
package com.cynovio.android.logger;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class LoggerManager {
    private static final LoggerManager INSTANCE = new LoggerManager();

    private final Map<String, Logger> loggers = new HashMap<>();

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    /** @throws IllegalStateException when a logger for the app key exists already */
    public synchronized Logger newLogger(Context context, LoggerConfiguration configuration) {
        if (loggers.containsKey(configuration.getAppKey())) {
            throw new IllegalStateException("Logger already exists: " + configuration.getAppKey());
        }
        Logger logger = new Logger(configuration);
        loggers.put(configuration.getAppKey(), logger);
        return logger;
    }

    public synchronized Logger getLogger(String appKey) {
        return loggers.get(appKey);
    }
}
