/*
 * Counts occurrences in the kept record and reports only when the count reaches maxCount, then
 * drops the record so counting restarts. With maxCount 3, the first two occurrences are kept as
 * counts 1 and 2 without reporting; the third reports and clears the record.
 */
package com.pridalio.android.gamebase.reportcondition

import com.pridalio.android.gamebase.internalreport.MAX_DUPLICATE_CHECK_COUNT
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reporter.ReporterRule

/**
 * Sends every fifth occurrence: the count starts afresh after each one sent.
 */
class CountCondition(private val maxCount: Int = MAX_DUPLICATE_CHECK_COUNT) : ReporterRule() {
    override fun evaluate(nowMillis: Long, info: ReportedInfoContainer): Decision {
        val occurrences = info.occurrences + 1
        return if (occurrences >= maxCount) {
            Decision(true, null)
        } else {
            Decision(false, info.copy(occurrences = occurrences))
        }
    }
}
