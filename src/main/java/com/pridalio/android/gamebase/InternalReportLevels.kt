/*
 * Turns internal report events into log calls through a chain of helpers. The category helpers
 * fill in the category, sub-category and fields, and reportException supplies INFO.
 * reportExceptionLevelWithExtra merges the extra and error fields and picks the level, and
 * reportLevel adds the shared device fields before handing the map to the report's reportLog. Each
 * step copies into a new map, so the callers' maps are left as they are, and a later layer
 * overwrites an earlier one on a clashing key.
 */
package com.pridalio.android.gamebase

import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.error.ErrorUtils

/*
 * How the internal report's events become logs: the device and app fields, the event's own fields,
 * the sub-category and, for a failure, the error's fields; a failure is logged at ERROR, a success
 * at the level given (INFO unless said).
 */

internal fun reportLevel(
    level: LogLevel,
    report: GamebaseInternalReport,
    fields: Map<String, Any?>,
    category: String,
    subCategory: String?,
    stabilityCode: String
): Map<String, Any> {
    // Device fields go in first, so an event field with the same name replaces them, and the
    // sub-category, set last, replaces both; a null subCategory adds no GBSubCategory1 key.
    val f = HashMap<String, Any?>(reportEnvironmentFields)
    f.putAll(fields)
    subCategory?.let { f["GBSubCategory1"] = it }
    return report.reportLog(level, category, stabilityCode, f)
}

internal fun reportExceptionLevelWithExtra(
    gbException: GamebaseException?,
    level: LogLevel,
    extraFields: Map<String, Any?>,
    report: GamebaseInternalReport,
    fields: Map<String, Any?>,
    category: String,
    subCategory: String?,
    stabilityCode: String
): Map<String, Any> {
    // The merge order is event fields, then extras, then the error's fields, so GBErrorCode and
    // its two companions always win a clash; a null error adds nothing.
    val f = HashMap<String, Any?>(fields)
    f.putAll(extraFields)
    f.putAll(exceptionFields(gbException))
    // The given level holds only for what ErrorUtils.isSuccess accepts; anything else is forced to
    // ERROR, so reportException passes INFO but a failure still logs at ERROR.
    val logLevel = if (ErrorUtils.isSuccess(gbException)) level else LogLevel.ERROR
    return reportLevel(logLevel, report, f, category, subCategory, stabilityCode)
}

internal fun reportExceptionLevel(
    gbException: GamebaseException?,
    level: LogLevel,
    report: GamebaseInternalReport,
    fields: Map<String, Any?>,
    category: String,
    subCategory: String?,
    stabilityCode: String
): Map<String, Any> = reportExceptionLevelWithExtra(gbException, level, emptyMap(), report, fields, category, subCategory, stabilityCode)

internal fun reportException(
    gbException: GamebaseException?,
    report: GamebaseInternalReport,
    fields: Map<String, Any?>,
    category: String,
    subCategory: String?,
    stabilityCode: String
): Map<String, Any> = reportExceptionLevel(gbException, LogLevel.INFO, report, fields, category, subCategory, stabilityCode)

internal fun reportPurchaseLevel(level: LogLevel, report: GamebaseInternalReport, fields: Map<String, Any?>, stabilityCode: String): Map<String, Any> =
    reportLevel(level, report, fields, "Purchase", null, stabilityCode)

internal fun reportPurchaseException(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any?>, stabilityCode: String): Map<String, Any> =
    reportException(gbException, report, fields, "Purchase", null, stabilityCode)

/**
 * The transfer account requests, under Auth.
 */
internal fun reportExceptionWithRequest(gbException: GamebaseException?, report: GamebaseInternalReport, fields: Map<String, Any?>, stabilityCode: String): Map<String, Any> =
    reportException(gbException, report, fields, "Auth", "TransferAccount", stabilityCode)

/**
 * The IdP (under idpKey) is the credential's "provider_name"; the credential goes as it is.
 */
internal fun reportCredentialException(
    gbException: GamebaseException?,
    credential: Map<String, Any?>,
    idpKey: String,
    report: GamebaseInternalReport,
    category: String,
    stabilityCode: String
): Map<String, Any> = reportException(gbException, report, fieldsOf(
    Pair(idpKey, credential["provider_name"].toString()),
    Pair("GBCredential", credential)
), category, null, stabilityCode)

/**
 * The IdP goes under idpKey, and the additional information's fields beside it.
 */
internal fun reportProviderException(
    gbException: GamebaseException?,
    provider: String,
    additionalInfo: Map<String, Any?>?,
    idpKey: String,
    report: GamebaseInternalReport,
    category: String,
    stabilityCode: String
): Map<String, Any> {
    // The IdP goes in first, so an additionalInfo entry under the same key as idpKey replaces it;
    // a null additionalInfo leaves only the IdP.
    val f = fieldsOf(Pair(idpKey, provider))
    additionalInfo?.let { f.putAll(it) }
    return reportException(gbException, report, f, category, null, stabilityCode)
}
