package com.pridalio.android.gamebase.util

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket.ApiResponse

/**
 * A failed server reply as the caller's error (see ApiResponse.toGamebaseException).
 */
object ResponseUtil {
    @JvmStatic
    fun toGamebaseException(response: ApiResponse, domain: String, apiName: String): GamebaseException =
        response.toGamebaseException(domain, apiName)
}
