/*
 * Turns one logout reply from the web socket into the result of a suspended caller. Every outcome
 * resumes the continuation with success rather than failure. A transport error, a missing response
 * or a server-side failure is carried as a GamebaseException, and a successful reply as null.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.job.WebSocket
import com.pridalio.android.gamebase.websocket.ApiResponse
import com.pridalio.android.gamebase.websocket.ResponseCallback
import kotlin.coroutines.Continuation

internal class LogoutCallback(
    private val continuation: Continuation<GamebaseException?>
) : ResponseCallback {
    override fun onResponse(socket: WebSocket, response: ApiResponse?, e: GamebaseException?) {
        if (e != null) {
            // Each branch returns right after resuming, because a continuation may be resumed only
            // once.
            continuation.resumeWith(Result.success(e))
            return
        }

        if (response == null) {
            // A null response that arrives without an exception is reported under code 3999, with
            // the message appended.
            val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                3999,
                "response null"
            )
            continuation.resumeWith(Result.success(gamebaseException))
            return
        }

        if (!response.isSuccess) {
            Logger.v("AuthLogout", "Request logout failed (${response.errorCode})")

            val gamebaseException = response.toGamebaseException(
                "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                "logout"
            )
            continuation.resumeWith(Result.success(gamebaseException))
            return
        }

        Logger.d("AuthLogout", "Request logout successful")

        continuation.resumeWith(Result.success(null))
    }
}
