package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate2

internal class RemoveMappingRequest(
    providerName: String?,
    userId: String?,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("removeMapping", accessToken, serverApiVersion, appId) {

    init {
        Validate2.checkNotNullOrEmpty(providerName, "providerName")
        Validate2.checkNotNullOrEmpty(userId, "userId")
        Validate2.checkNotNullOrEmpty(accessToken, "accessToken")

        // providerName is sent under the name idPCode. Each !! throws if a null reaches it despite
        // the checks above.
        addParameter("idPCode", providerName!!)
        addParameter("userId", userId!!)
        addParameter("accessToken", accessToken!!)
    }
}
