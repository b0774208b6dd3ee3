/*
 * Each value is read from the CynoVio entry once, at construction, into a read-only property.
 * message may be null.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.LogEntry as CynoVioLogEntry

/**
 * A log as the logger listener sees it: its level, message and fields.
 */
class LogEntry(cynoVioLogEntry: CynoVioLogEntry) {
    val logLevel: LogLevel = cynoVioLogEntry.logLevel
    val message: String? = cynoVioLogEntry.logMessage
    val userFields: Map<String, Any?> = cynoVioLogEntry.userFields
}
