/*
 * Builds the temporaryWithdrawal gateway request, authenticated by the given access token, with
 * userId, checked by Validate first, as its only parameter.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate

/**
 * Withdraws the member at the end of a grace period.
 */
internal class TemporaryWithdrawalRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("temporaryWithdrawal", accessToken, serverApiVersion, appId) {

    init {
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId)
    }
}
