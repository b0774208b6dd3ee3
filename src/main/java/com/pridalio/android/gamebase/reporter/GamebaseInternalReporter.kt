/*
 * Implements InternalReporter by handing work to the wrapped GamebaseInternalReport. Wrong usage
 * goes straight through, while an internal failure becomes a report call with named fields and
 * fixed labels.
 */
package com.pridalio.android.gamebase.reporter

import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.InternalReporter
import com.pridalio.android.gamebase.fieldsOf
import com.pridalio.android.gamebase.reportExceptionLevel
import org.json.JSONObject

/**
 * What the SDK's parts report through (InternalReporterHolder) once the internal report runs.
 */
internal class GamebaseInternalReporter(private val report: GamebaseInternalReport) : InternalReporter {
    override fun reportWrongUsage(funcName: String?, errorLog: String?, gbException: GamebaseException?, payload: JSONObject?) {
        report.reportWrongUsage(funcName, errorLog, gbException, payload)
    }

    /**
     * A failure of the SDK's own, logged at ERROR.
     */
    override fun sendInternalReport(funcName: String, errorLog: String, gbException: GamebaseException?) {
        // The function name and error log become the GBFunctionName and GBErrorLog fields. The
        // exception, which may be null, goes along with the fixed strings "Common" and
        // "INTERNAL_ERROR".
        reportExceptionLevel(gbException, LogLevel.ERROR, report, fieldsOf(
            Pair("GBFunctionName", funcName),
            Pair("GBErrorLog", errorLog)
        ), "Common", null, "INTERNAL_ERROR")
    }
}
