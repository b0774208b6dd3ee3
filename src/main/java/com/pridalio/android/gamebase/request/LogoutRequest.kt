/*
 * Builds the gateway "logout" request. userId and accessToken are checked with checkNotEmpty, and
 * the access token is sent both through the base constructor and as an explicit "accessToken"
 * parameter.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate

class LogoutRequest(
    userId: String?,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("logout", accessToken, serverApiVersion, appId) {

    init {
        Validate.checkNotEmpty(userId, "userId")
        Validate.checkNotEmpty(accessToken, "accessToken")

        addParameter("userId", userId)
        addParameter("accessToken", accessToken)
    }
}
