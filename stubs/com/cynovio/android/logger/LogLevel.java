// Stand-in for the maker's logger SDK log level (com.cynovio.android.logger.LogLevel), which is
// absent: only the members this SDK calls.
package com.cynovio.android.logger;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL;

    public int priority() {
        return ordinal();
    }
}
