/*
 * Tests the logger path: LoggerDelegate initializes and sends through CynoVioLogger, and the tests
 * read back that logger's sent logs and configuration. LoggerDelegate also tells a LoggerListener
 * how each log ended. setUp resets CynoVioLogger so sent logs and initialization do not carry over
 * between tests. Each test calls initLogger before logging, except the one showing that earlier
 * logs are dropped. The listener writes successes, filters and saves as strings into told and
 * collects errors as exceptions, so the order of callbacks can be compared as a list.
 */
package com.pridalio.android.gamebase.logger

import android.content.Context
import com.cynovio.android.logger.CynoVioLogger
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.api.LoggingException
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.loggerhelper.LoggerDelegate
import com.pridalio.android.gamebase.nhncloudlogger.CynoVioLoggerWrapper
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoggerJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Entries read success:message, filter:filterName or save:message, in the order the listener
     * got them.
     */
    private val told = mutableListOf<String>()
    private val errors = mutableListOf<GamebaseException>()

    private val listener = object : LoggerListener {
        override fun onSuccess(logEntry: LogEntry) { told += "success:${logEntry.message}" }
        override fun onFilter(logEntry: LogEntry, logFilter: LogFilter) { told += "filter:${logFilter.name}" }
        override fun onSave(logEntry: LogEntry) { told += "save:${logEntry.message}" }
        override fun onError(logEntry: LogEntry, gbException: GamebaseException) { errors += gbException }
    }

    @Before
    fun setUp() {
        CynoVioLogger.reset()
    }

    @Test
    fun loggedMessagesReachTheLoggerWithLevelAndFieldsAndTheListenerIsTold() {
        // The zone is given in lower case as alpha, and the check below expects the configured
        // zone named ALPHA.
        LoggerDelegate.initLogger(context, LoggerConfiguration("logger-app-key", "alpha", false))
        LoggerDelegate.setLoggerListener(listener)

        // The format and its argument are joined before sending, so stage %d with 3 becomes stage
        // 3 cleared.
        LoggerDelegate.logFormattedMessage(LogLevel.INFO, "stage %d cleared", 3)
        // The params map arrives as user fields of this one log, here stage set to 4.
        LoggerDelegate.logWithParams(LogLevel.WARN, "boss escaped", mapOf("stage" to "4"))

        assertEquals("ALPHA", CynoVioLogger.getConfiguration().serviceZone.name)
        val logs = CynoVioLogger.getSentLogs()
        assertEquals(listOf(LogLevel.INFO, LogLevel.WARN), logs.map { it.logLevel })
        assertEquals(listOf("stage 3 cleared", "boss escaped"), logs.map { it.logMessage })
        assertEquals("4", logs[1].userFields["stage"])
        // Each sent log gives one success callback, in sending order, with no filter or save
        // callbacks.
        assertEquals(listOf("success:stage 3 cleared", "success:boss escaped"), told)
    }

    @Test
    fun aValueIsAttachedToLaterLogs() {
        LoggerDelegate.initLogger(context, LoggerConfiguration("logger-app-key"))
        LoggerDelegate.logMessage(LogLevel.DEBUG, "before")
        // The field holds only for logs sent after it: the first log lacks userLevel and the
        // second carries 7.
        LoggerDelegate.setUserField("userLevel", 7)
        LoggerDelegate.logMessage(LogLevel.DEBUG, "after")

        val logs = CynoVioLogger.getSentLogs()
        assertFalse(logs[0].userFields.containsKey("userLevel"))
        assertEquals(7, logs[1].userFields["userLevel"])
    }

    @Test
    fun logsBeforeInitAreDroppedAndAMissingAppKeyFailsInit() {
        // No initLogger has run since the reset, so this log is not sent.
        LoggerDelegate.logMessage(LogLevel.ERROR, "too early")
        assertTrue(CynoVioLogger.getSentLogs().isEmpty())

        var result: GamebaseException? = null
        // With no app key configured, initialization reports an exception through the callback and
        // leaves the logger uninitialized.
        CynoVioLoggerWrapper.initializeWithCallback(context) { result = it }

        assertNotNull(result)
        assertFalse(CynoVioLogger.isInitialized())
    }

    @Test
    fun aSendingFailureReachesTheListenerAsALoggerErrorWithItsExtras() {
        LoggerDelegate.initLogger(context, LoggerConfiguration("logger-app-key"))
        LoggerDelegate.setLoggerListener(listener)

        // The next log fails with status 503, a message and an extras map.
        CynoVioLogger.failNextLog(LoggingException(503, "server down", mapOf("retry" to "later")))
        LoggerDelegate.logMessage(LogLevel.ERROR, "lost")

        val error = errors.single()
        // The listener gets code 6048, while the LoggingException's code and message survive on
        // the cause, with the extras appended to the message as (extras:{...}).
        assertEquals(6048, error.code)
        val cause = error.cause as GamebaseException
        assertEquals(503, cause.code)
        assertEquals("server down (extras:{retry=later})", cause.message)
    }
}
