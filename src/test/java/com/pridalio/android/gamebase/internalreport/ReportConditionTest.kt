/*
 * Tests the count, interval and retry conditions that decide whether a failure under a key is
 * reported. The first two tests go through reportIfNeeded and resetReportCondition, which act per
 * key, and they initialize PreferencesUtil before their first call. The timing checks call
 * ReporterRule.executeIfNotDuplicated through reportTimes instead. That path passes explicit times
 * and keeps the record in a local string, so it needs neither a clock nor preferences.
 */
package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reportcondition.CountCondition
import com.pridalio.android.gamebase.reportcondition.IntervalCondition
import com.pridalio.android.gamebase.reportcondition.RetryCondition
import com.pridalio.android.gamebase.reporter.ReporterRule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportConditionTest {
    @Test
    fun countConditionReportsEveryFifthFailureUntilReset() {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication())
        var reports = 0
        // Each call makes a fresh CountCondition, yet the fifth call reports, so the count is kept
        // under the key and not in the condition object.
        repeat(4) { reportIfNeeded("initFailed", CountCondition()) { reports++ } }
        assertEquals(0, reports)
        reportIfNeeded("initFailed", CountCondition()) { reports++ }
        assertEquals(1, reports)

        repeat(3) { reportIfNeeded("initFailed", CountCondition()) { reports++ } }
        resetReportCondition("initFailed")
        // Three more failures bring the count to three, and the reset sets it back to zero, so
        // four more stay short of five and no second report is made.
        repeat(4) { reportIfNeeded("initFailed", CountCondition()) { reports++ } }
        assertEquals(1, reports)
    }

    @Test
    fun intervalConditionReportsOncePerDayAndAgainAfterReset() {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication())
        var reports = 0
        // Only the first of three calls in a row reports, since they all fall within one day.
        repeat(3) { reportIfNeeded("itemList", IntervalCondition()) { reports++ } }
        assertEquals(1, reports)

        resetReportCondition("itemList")
        reportIfNeeded("itemList", IntervalCondition()) { reports++ }
        assertEquals(2, reports)

        // At times 0, one hour, one day and one day plus 1 ms: 0 reports, one hour is too soon,
        // exactly one day later reports, and 1 ms after that falls in the new day.
        assertEquals(listOf(0L, MILLIS_PER_DAY), reportTimes(IntervalCondition(), 0L, MILLIS_PER_HOUR, MILLIS_PER_DAY, MILLIS_PER_DAY + 1))
    }

    @Test
    fun retryConditionWaitsLongerEachTimeAndStopsAfterThreeRetries() {
        val h = MILLIS_PER_HOUR
        // With h one hour: 0 reports, h/2 is too soon, h reports after a one-hour wait, 2h is too
        // soon as the wait is now two hours, 3h reports, 7h reports after four hours, and 20h and
        // 100h report nothing once three retries are used.
        val times = reportTimes(RetryCondition(), 0L, h / 2, h, 2 * h, 3 * h, 7 * h, 20 * h, 100 * h)
        assertEquals(listOf(0L, h, 3 * h, 7 * h), times)
    }

    /** Runs the rule at each time, keeping its record in memory; gives the times it reported. */
    private fun reportTimes(rule: ReporterRule, vararg times: Long): List<Long> {
        var kept: String? = null
        val reported = mutableListOf<Long>()
        for (now in times) {
            // The three lambdas store the updated record as JSON, drop it, and note the time as
            // reported; the next call rebuilds the record from kept.
            ReporterRule.executeIfNotDuplicated(rule, now, ReportedInfoContainer.from(kept),
                { kept = it.toJsonString() }, { kept = null }, { reported += now })
        }
        return reported
    }
}
