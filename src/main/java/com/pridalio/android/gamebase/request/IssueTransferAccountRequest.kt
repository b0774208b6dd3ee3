/*
 * Builds the gateway "issueTransferAccount" request. userId is validated with checkNotNullOrEmpty
 * and then added as the "userId" parameter.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate

internal class IssueTransferAccountRequest(
    userId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("issueTransferAccount", accessToken, serverApiVersion, appId) {

    init {
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId)
    }
}
