/*
 * Builds the withdraw gateway request: the access token, server API version and app id go to
 * GatewayRequest, and the validated userId is its only parameter.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate

/**
 * Withdraws the member for good.
 */
internal class WithdrawRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("withdraw", accessToken, serverApiVersion, appId) {

    init {
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId)
    }
}
