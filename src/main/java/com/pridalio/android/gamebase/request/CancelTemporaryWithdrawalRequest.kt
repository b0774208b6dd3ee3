/*
 * Builds the cancelTemporaryWithdrawal gateway request: the access token, server API version and
 * app id go to GatewayRequest, and userId is its only parameter.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate

/**
 * Cancels a requested temporary withdrawal.
 */
internal class CancelTemporaryWithdrawalRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("cancelTemporaryWithdrawal", accessToken, serverApiVersion, appId) {

    init {
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId)
    }
}
