package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate2

class LogoutRequest(
    userId: String?,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("logout", accessToken, serverApiVersion, appId) {

    /**
     * accessToken goes to the gateway constructor and is also added as its own parameter.
     */
    init {
        Validate2.checkNotEmpty(userId, "userId")
        Validate2.checkNotEmpty(accessToken, "accessToken")

        addParameter("userId", userId)
        addParameter("accessToken", accessToken)
    }
}
