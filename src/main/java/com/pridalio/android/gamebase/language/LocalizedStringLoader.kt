/*
 * Wraps an abstract load of raw localized strings in three call styles. One is a plain blocking
 * call that wraps the text in a LocalizedStringsResult. The other two run a load on a fresh
 * single-thread executor and wait at most TIMEOUT_MILLIS. On any failure they cancel the task with
 * interruption, and they shut their executor down whatever the outcome.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.localization.StringLoader
import com.pridalio.android.gamebase.localization.TIMEOUT_MILLIS
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class LocalizedStringLoader : StringLoader {
    abstract override fun load(context: Context,
                               target: String,
                               warnLog: Boolean): String?

    fun loadWithStringFuture(context: Context, target: String, warnLog: Boolean = true): String? {
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit(Callable { load(context, target, warnLog) })
        try {
            // A timeout, an interrupt or an exception thrown by load all end in the catch below
            // and give null, the same as load returning null.
            return future.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        } catch (ignored: Exception) {
            future.cancel(true)
        } finally {
            executor.shutdown()
        }
        return null
    }

    fun loadWithResultBlocking(context: Context, target: String, warnLog: Boolean = true): LocalizedStringsResult {
        val localizedStringsRaw = load(context, target, warnLog)
        // A null raw string becomes a FAIL result with no exception. A non-null one is parsed into
        // the container by the result's private String constructor.
        return localizedStringsRaw?.let {
            LocalizedStringsResult.successWithString(localizedStringsRaw)
        } ?: LocalizedStringsResult.failureWithString(null)
    }

    fun loadResultFuture(context: Context, target: String, warnLog: Boolean = true): LocalizedStringsResult {
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit(Callable { loadWithResultBlocking(context, target, warnLog) })
        // Each catch does the same thing. An ExecutionException wraps whatever load threw, and a
        // TimeoutException means TIMEOUT_MILLIS ran out first; the exception is kept in the FAIL
        // result.
        val result: LocalizedStringsResult = try {
            future.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            future.cancel(true)
            LocalizedStringsResult.failureWithString(null, e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            LocalizedStringsResult.failureWithString(null, e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failureWithString(null, e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failureWithString(null, e)
        } finally {
            executor.shutdown()
        }
        return result
    }
}
