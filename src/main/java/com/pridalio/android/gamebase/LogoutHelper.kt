/*
 * Turns an invalid-session signal into a local logout. Both entry points feed
 * logoutIfInvalidSession, which acts only on code 3011. For that code it runs the internal logout
 * with flags that skip token expiry and IdP logout. It then builds a "loggedOut" event from the
 * message and the exception as JSON extras. That event goes to the event handlers, the log and the
 * internal report.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.websocket.ApiResponse
import org.json.JSONObject

internal object LogoutHelper {
    internal fun processInvalidSession(gamebaseException: GamebaseException?) {
        if (gamebaseException == null) return
        logoutIfInvalidSession(gamebaseException.code, gamebaseException.message, gamebaseException)
    }

    @JvmStatic
    fun handleHeartbeatResponse(response: ApiResponse?) {
        // 3011: invalid session
        logoutIfInvalidSession(3011, null, response?.run {
            toGamebaseException("com.pridalio.android.gamebase.GamebaseLogoutManager", "heartbeat")
        })
    }

    private fun logoutIfInvalidSession(code: Int, message: String?, exception: GamebaseException?) {
        // Any code other than 3011 falls through and does nothing.
        when (code) {
            3011 -> {
                val gamebaseTokenCheckFlags = hashMapOf<String, Any>(
                    "skip_expire_gamebase_token" to true,
                    "skip_idp_logout" to true,
                    "is_internal_call" to true
                )

                GamebaseCore.AuthApi.logoutInternal(null, gamebaseTokenCheckFlags, GamebaseCore.getInstance().internalReport, null)

                // A null or empty message falls back to the standard error text for 3011.
                val logoutMessage = message?.takeIf { it.isNotEmpty() }
                    ?: GamebaseError.newErrorMessage(3011)
                val jsonObject = JSONObject()

                val extraJsonMap = mutableMapOf<String, String>()
                // If building the JSON throws, the event is still sent with whatever fields were
                // put before the failure.
                try {
                    jsonObject.put("message", logoutMessage)

                    exception?.let {
                        extraJsonMap["error"] = it.toJsonString()
                    }

                    if (extraJsonMap.isNotEmpty()) {
                        jsonObject.put("extras", JsonUtil.toJSONString(extraJsonMap))
                    }
                } catch (e: Exception) {
                    // JSON 구성 실패는 무시한다
                }

                val eventMessage = GamebaseEventMessage("loggedOut", jsonObject.toString())

                GamebaseEventHandlerManager.sendEvent(eventMessage)

                Logger.w("GamebaseLogoutManager", "Gamebase Event Handler(Logged Out) : ${exception.toString()}")

                GamebaseCore.getInstance().internalReport?.reportLoggedOut(
                    GamebaseEventLoggedOutData.from(eventMessage.data)
                )
            }
        }
    }
}
