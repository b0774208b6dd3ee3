/*
 * Launches coroutines that can be called as static methods from Java, each in a new scope whose
 * parent is one shared Job, so cancel() stops every coroutine launched since the last cancel. The
 * two shorter launch overloads pass a null name to the full one, and the first also picks
 * Dispatchers.Default.
 */
package com.pridalio.android.gamebase.base.common

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ScopeHelper {
    companion object Launcher {
        @JvmStatic
        fun launch(block: suspend CoroutineScope.() -> Unit): Job =
            launch(null, Dispatchers.Default, block)

        @JvmStatic
        fun launch(
            dispatcher: CoroutineDispatcher,
            block: suspend CoroutineScope.() -> Unit,
        ): Job =
            launch(null, dispatcher, block)

        @JvmStatic
        fun launch(
            name: String?,
            dispatcher: CoroutineDispatcher = Dispatchers.Default,
            block: suspend CoroutineScope.() -> Unit,
        ): Job {
            // A null or empty name adds no CoroutineName to the context.
            val context: CoroutineContext = if (name.isNullOrEmpty()) {
                EmptyCoroutineContext
            } else {
                CoroutineName(name)
            }

            // The scope combines the dispatcher with the current job, so the new coroutine becomes
            // a child of that job.
            return CoroutineScope(dispatcher + job).launch(context, block = block)
        }

        @JvmStatic
        fun cancel() {
            job.cancel()
            // A cancelled Job cannot start new children, so it is replaced; otherwise every later
            // launch would be cancelled at once.
            job = Job()
        }

        private var job: Job = Job()
    }
}
