/*
 * Builds the gateway "renewTransferAccount" request. It sends a validated userId, the enum names
 * of the renewal mode and target, and an "account" map holding the new id and password.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.common.TextUtilsKt as TextUtils

internal class RenewTransferAccountRequest(
    userId: String?,
    accessToken: String?,
    renewalModeType: RenewalModeType,
    renewalTargetType: RenewalTargetType,
    accountId: String?,
    accountPassword: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("renewTransferAccount", accessToken, serverApiVersion, appId) {

    init {
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId!!)

        addParameter("renewalModeType", renewalModeType.name)
        addParameter("renewalTargetType", renewalTargetType.name)

        // An empty or null id or password is stored as an explicit null entry, so the map always
        // has both keys. For example, accountId "" with password "pw" gives {id=null,
        // password=pw}.
        val account: MutableMap<String?, String?> = HashMap()
        account["id"] = if (TextUtils.isEmpty(accountId)) null else accountId
        account["password"] = if (TextUtils.isEmpty(accountPassword)) null else accountPassword

        addParameter("account", account)
    }
}
