/*
 * Builds the addMappingForcibly gateway request. The current user's access token authenticates the
 * request, while the mapped user's token from the ticket travels in the body. userId and the
 * forcing mapping key go as parameters.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.Validate

/**
 * Takes the ticket's IdP over from the member it is mapped to: the ticket's key and that member's
 * token prove the right to do so.
 */
internal class ForcingMappingRequest(
    userId: String,
    currentUserAccessToken: String,
    forcingMappingTicket: ForcingMappingTicket,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("addMappingForcibly", currentUserAccessToken, serverApiVersion, appId) {

    init {
        // The check comes first in init, before any parameter or body field is added.
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId)
        addParameter("forcingMappingKey", forcingMappingTicket.forcingMappingKey)
        addBody("idPCode", forcingMappingTicket.idPCode)
        addBody("mappedUserAccessToken", forcingMappingTicket.accessToken)
        addBody("member", buildMemberInfo())
    }
}
