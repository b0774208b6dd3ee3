/*
 * Sends a logout request through the shared web socket manager and suspends until LogoutCallback
 * resumes it. It returns null on success, or the GamebaseException that describes the failure.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.request.LogoutRequest
import kotlin.coroutines.suspendCoroutine

internal class LogoutHandler(
    private val mGamebaseWebSocket: GamebaseWebSocketManager,
    private val serverApiVersion: String,
    private val appId: String
) : Logoutable {
    override suspend fun logout(userId: String?, accessToken: String?): GamebaseException? {
        Logger.d("AuthLogout", "requestLogout()")

        val logoutRequest = LogoutRequest(userId, accessToken, serverApiVersion, appId)
        // LogoutCallback holds the continuation, so this call stays suspended until the manager
        // invokes that callback.
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(logoutRequest, LogoutCallback(continuation))
        }
    }
}
