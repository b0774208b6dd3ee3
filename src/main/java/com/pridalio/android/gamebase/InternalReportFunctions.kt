@file:JvmName("GamebaseInternalReportKt")

package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.InternalReporterHolder
import org.json.JSONObject

/**
 * Reports a wrong use of the SDK to the running internal report, if any.
 */
fun reportWrongUsage(
    funcName: String?,
    errorLog: String?,
    gbException: GamebaseException? = null,
    payload: JSONObject? = null
) {
    InternalReporterHolder.reporter?.reportWrongUsage(funcName, errorLog, gbException, payload)
}

/**
 * Sends a failure of the SDK's own to the running internal report, if any.
 */
fun sendInternalReport(funcName: String, errorLog: String, gbException: GamebaseException? = null) {
    InternalReporterHolder.reporter?.sendInternalReport(funcName, errorLog, gbException)
}
