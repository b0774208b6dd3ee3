package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential

/**
 * Logs in with an IdP credential and passes no access token to the base request. The body holds
 * only idPInfo and member.
 */
class IdPLoginRequest : GatewayRequest {
    /**
     * Constructs an IdPLoginRequest.
     *
     * @param authProviderConfiguration This is the [AuthProviderConfiguration] instance which
     * contains the configuration information of the idp to be used for
     * authentication.
     * @param authProviderCredential    This is the [AuthProviderCredential] instance which contains
     * the token credential information of the idp to be used for authentication.
     * @param serverApiVersion          The version of the server API.
     * @param appId                     The app ID needed for the authentication API.
     */
    constructor(
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super("idPLogin", null, serverApiVersion, appId) {
        // This throws through buildIdPInfo if the configuration lacks providerName or clientId.
        addBody("idPInfo", buildIdPInfo(authProviderConfiguration, authProviderCredential))
        addBody("member", buildMemberInfo())
    }
}
