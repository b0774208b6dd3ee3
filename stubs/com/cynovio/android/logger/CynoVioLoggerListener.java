// Stand-in for the maker's logger SDK listener (com.cynovio.android.logger.CynoVioLoggerListener),
// which is absent: the four outcomes of a log.
package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

public interface CynoVioLoggerListener {
    void onSuccess(LogEntry logEntry);

    void onFilter(LogEntry logEntry, LogFilter logFilter);

    void onSave(LogEntry logEntry);

    void onError(LogEntry logEntry, Exception exception);
}
