/*
 * Lets any part of the SDK reach the internal report without a direct reference: one global,
 * volatile slot whose writes other threads see at once, which Java reads through a static getter.
 */
package com.pridalio.android.gamebase.base

import org.json.JSONObject

/**
 * What the SDK's parts report to the internal report through, once one is running.
 */
interface InternalReporter {
    fun reportWrongUsage(funcName: String?, errorLog: String?, gbException: GamebaseException?, payload: JSONObject?)

    fun sendInternalReport(funcName: String, errorLog: String, gbException: GamebaseException?)
}

/**
 * Holds the running internal reporter; reports made while none is set are dropped.
 */
object InternalReporterHolder {
    @JvmStatic
    @Volatile
    var reporter: InternalReporter? = null
}
