/*
 * Base for the rules that throttle reports. evaluate returns a Decision from the kept record, and
 * executeIfNotDuplicated applies it: it stores or clears the record through the caller's
 * functions, then runs the command when allowed.
 */
package com.pridalio.android.gamebase.reporter

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * Decides whether one more occurrence of a report is sent, from what is kept of the earlier ones.
 */
abstract class ReporterRule {
    /**
     * @param report whether this occurrence is sent
     * @param next what to keep for the next occurrence; null keeps nothing, so it starts afresh
     */
    class Decision(val report: Boolean, val next: ReportedInfoContainer?)

    internal abstract fun evaluate(nowMillis: Long, info: ReportedInfoContainer): Decision

    companion object {
        /**
         * Keeps (save) or drops (remove) the record the rule leaves, then runs the command if the
         * rule lets this occurrence through.
         */
        fun executeIfNotDuplicated(
            rule: ReporterRule,
            nowMillis: Long,
            container: ReportedInfoContainer,
            save: (ReportedInfoContainer) -> Unit,
            remove: () -> Unit,
            command: () -> Unit
        ) {
            val decision = rule.evaluate(nowMillis, container)
            val next = decision.next
            // The record is updated before the command runs, so a failing command still leaves the
            // new count or timestamp in place.
            if (next == null) remove() else save(next)
            if (decision.report) command()
        }
    }
}
