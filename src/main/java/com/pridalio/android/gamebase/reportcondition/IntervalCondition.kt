/*
 * Reports when nothing was reported yet or when at least intervalMillis has passed since the last
 * report; a skip keeps the record unchanged.
 */
package com.pridalio.android.gamebase.reportcondition

import com.pridalio.android.gamebase.internalreport.MILLIS_PER_DAY
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reporter.ReporterRule

/**
 * Sends the first occurrence, then at most one per interval (a day).
 */
class IntervalCondition(private val intervalMillis: Long = MILLIS_PER_DAY) : ReporterRule() {
    override fun evaluate(nowMillis: Long, info: ReportedInfoContainer): Decision {
        // Example with an interval of 1000 and a last report at 5000: an occurrence at 5999 is
        // skipped and one at 6000 is reported.
        val report = info.reportedCount == 0 || nowMillis - info.lastReportedMillis >= intervalMillis
        return if (report) {
            Decision(true, info.copy(reportedCount = info.reportedCount + 1, lastReportedMillis = nowMillis))
        } else {
            Decision(false, info)
        }
    }
}
