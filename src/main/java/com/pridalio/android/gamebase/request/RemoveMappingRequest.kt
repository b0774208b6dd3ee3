/*
 * Builds the gateway "removeMapping" request. It sends the provider name under the key "idPCode"
 * along with userId and accessToken.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate

internal class RemoveMappingRequest(
    providerName: String?,
    userId: String?,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("removeMapping", accessToken, serverApiVersion, appId) {

    init {
        Validate.checkNotNullOrEmpty(providerName, "providerName")
        Validate.checkNotNullOrEmpty(userId, "userId")
        Validate.checkNotNullOrEmpty(accessToken, "accessToken")

        // The !! assertions follow the checkNotNullOrEmpty calls above, which must stay before
        // them.
        addParameter("idPCode", providerName!!)
        addParameter("userId", userId!!)
        addParameter("accessToken", accessToken!!)
    }
}
