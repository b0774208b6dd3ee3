/*
 * Gives the SDK top-level entry points into the internal report, plus the field maps its reports
 * are built from. The two report functions forward to whatever reporter InternalReporterHolder
 * holds, and do nothing while it is null. initReportEnvironment fills the shared device fields
 * once a Context is at hand; reports built after that carry them, and earlier ones do not. Java
 * sees these functions as static methods of GamebaseInternalReportKt, and since nothing adds
 * overloads, Java callers must pass every argument, including the defaulted ones.
 */
@file:JvmName("GamebaseInternalReportKt")

package com.pridalio.android.gamebase

import android.content.Context
import android.os.Build
import android.util.Log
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

/**
 * The device and app every report comes from, set once the report is made.
 */
internal var reportEnvironmentFields: Map<String, Any?> = emptyMap()

/**
 * Notes the device and app that every report carries.
 */
fun initReportEnvironment(context: Context) {
    reportEnvironmentFields = fieldsOf(
        Pair("GBPackageName", context.packageName),
        Pair("GBOSVersion", Build.VERSION.RELEASE),
        Pair("GBDeviceModel", Build.MODEL)
    )
}

/**
 * A report's fields from name-value pairs; the map may be added to.
 */
fun fieldsOf(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> = hashMapOf(*pairs)

/**
 * The fields that describe a failure: none for a success (null).
 */
fun exceptionFields(gbException: GamebaseException?): Map<String, Any?> {
    if (gbException == null) return emptyMap()
    return fieldsOf(
        Pair("GBErrorCode", gbException.code),
        Pair("GBErrorDomain", gbException.domain),
        Pair("GBException", gbException.toJsonString())
    )
}

/**
 * The extra fields of a wrong-usage report: where the SDK was called from.
 */
fun wrongUsageFields(): Map<String, Any?> = fieldsOf(Pair("GBStackTrace", Log.getStackTraceString(Throwable())))
