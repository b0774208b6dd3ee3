/*
 * Reports the first occurrence, then at most maxRetryCount retries, each needing a longer wait
 * since the last report. The record is always kept and never dropped, so once the retries are
 * spent it stays blocked.
 */
package com.pridalio.android.gamebase.reportcondition

import com.pridalio.android.gamebase.internalreport.MAX_RETRY_COUNT
import com.pridalio.android.gamebase.internalreport.MILLIS_PER_HOUR
import com.pridalio.android.gamebase.internalreport.RETRY_FACTOR
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reporter.ReporterRule
import kotlin.math.pow

/**
 * Sends the first occurrence, then retries with a growing wait (an hour, doubled each time), at
 * most three times; after that nothing until the condition is reset.
 */
class RetryCondition(
    private val firstWaitMillis: Long = MILLIS_PER_HOUR,
    private val maxRetryCount: Int = MAX_RETRY_COUNT
) : ReporterRule() {
    override fun evaluate(nowMillis: Long, info: ReportedInfoContainer): Decision {
        val retries = info.reportedCount - 1
        // retries counts reports after the first. With reportedCount 1 the wait is
        // firstWaitMillis; with reportedCount 2 it is firstWaitMillis times RETRY_FACTOR. With
        // maxRetryCount 3, sends happen at reportedCount 0 to 3, four in all, and nothing is sent
        // from 4 on.
        val report = when {
            info.reportedCount == 0 -> true
            retries >= maxRetryCount -> false
            else -> nowMillis - info.lastReportedMillis >= (firstWaitMillis * RETRY_FACTOR.pow(retries)).toLong()
        }
        return if (report) {
            Decision(true, info.copy(reportedCount = info.reportedCount + 1, lastReportedMillis = nowMillis))
        } else {
            Decision(false, info)
        }
    }
}
