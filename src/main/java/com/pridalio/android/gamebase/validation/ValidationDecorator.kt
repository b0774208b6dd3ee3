/*
 * Turns an exception raised during parameter validation into a wrong-usage report. It finds where
 * the exception came from in the stack trace, wraps the exception and that location in a
 * GamebaseError, and passes it to the report.
 */
package com.pridalio.android.gamebase.validation

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.handler.ErrorHandler

internal class ValidationDecorator(val report: GamebaseInternalReport) : ErrorHandler() {
    override fun handleException(exception: Exception) {
        var errorLocation = "exception.stackTrace[1] is null"
        try {
            // Index 1 is the caller of the frame where the exception was created. A trace with
            // fewer than two frames throws here and keeps the placeholder text.
            val stackTraceElement = exception.stackTrace[1]
            errorLocation = stackTraceElement.className + "." +
                    stackTraceElement.methodName +
                    "(line : " + stackTraceElement.lineNumber + ")"
        } catch (ignored: Exception) {
        }

        val gamebaseError = GamebaseError.newError(errorLocation,
                3,
                exception)
        report.reportWrongUsage("InternalReportValidateDecorator",
                "Validation of parameter failed.",
                gamebaseError)
    }

}
