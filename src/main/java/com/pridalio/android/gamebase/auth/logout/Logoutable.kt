/*
 * Declares the suspending logout, plus a callback overload that runs it in a launched coroutine
 * and hands any returned exception to the optional callback.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.ScopeHelper

internal interface Logoutable {
    suspend fun logout(userId: String?, accessToken: String?): GamebaseException?

    fun logout(userId: String, accessToken: String, callback: GamebaseCallback?) {
        ScopeHelper.launch("Logoutable.logout") {
            val exception = logout(userId, accessToken)
            callback?.onCallback(exception)
        }
    }
}
