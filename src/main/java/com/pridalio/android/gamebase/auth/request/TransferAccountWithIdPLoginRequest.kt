package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential

/**
 * An IdP login that also carries an account id and password. No access token is passed to the base
 * request.
 */
class TransferAccountWithIdPLoginRequest : GatewayRequest {

    /**
     * This is the constructor of the TransferAccountWithIdPLoginRequest.
     *
     * @param accountId               Account id
     * @param accountPassword         Account password
     * @param providerConfiguration   This is the [AuthProviderConfiguration] instance which contains
     * the configuration information of the idp to be used for authentication.
     * @param providerCredential      This is the [AuthProviderCredential] instance which contains
     * the token credential information of the idp to be used for authentication.
     * @param serverApiVersion        The version of the server API.
     * @param appId                   The app ID needed for the authentication API.
     */
    constructor(
        accountId: String?,
        accountPassword: String?,
        providerConfiguration: AuthProviderConfiguration,
        providerCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super("transferAccountWithIdPLogin", null, serverApiVersion, appId) {

        addBody("idPInfo", buildIdPInfo(providerConfiguration, providerCredential))
        addBody("member", buildMemberInfo())
        // Both keys are put even when null, so the account object always has accountId and
        // accountPassword.
        addBody("account", object : HashMap<String, Any?>() {
            init {
                put("accountId", accountId)
                put("accountPassword", accountPassword)
            }
        })
    }
}
