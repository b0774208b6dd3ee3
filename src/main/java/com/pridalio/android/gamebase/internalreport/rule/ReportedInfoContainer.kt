/*
 * Stores a report's occurrence record as a small JSON string and reads it back. toJsonString and
 * from use the same three keys, so a record written by one is read back unchanged by the other.
 */
package com.pridalio.android.gamebase.internalreport.rule

import org.json.JSONObject

/**
 * What is kept of a report's earlier occurrences: how many were seen since the last reset or
 * report, how many were sent, and when the last one was sent.
 */
data class ReportedInfoContainer(
    val occurrences: Int = 0,
    val reportedCount: Int = 0,
    val lastReportedMillis: Long = 0L
) {
    fun toJsonString(): String = JSONObject()
        .put("occurrences", occurrences)
        .put("reportedCount", reportedCount)
        .put("lastReportedMillis", lastReportedMillis)
        .toString()

    companion object {
        /** A missing or unreadable record counts as no earlier occurrence. */
        fun from(json: String?): ReportedInfoContainer = try {
            // A null record parses as an empty object, and the opt readers then give 0 for every
            // key, which equals the constructor's defaults.
            val o = JSONObject(json ?: "{}")
            ReportedInfoContainer(o.optInt("occurrences"), o.optInt("reportedCount"), o.optLong("lastReportedMillis"))
        } catch (e: Exception) {
            ReportedInfoContainer()
        }
    }
}
