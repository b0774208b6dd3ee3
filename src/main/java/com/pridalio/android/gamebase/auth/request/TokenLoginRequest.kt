package com.pridalio.android.gamebase.auth.request

class TokenLoginRequest : GatewayRequest {

    /**
     * The constructor of the tokenLoginRequest.
     *
     * @param providerName       Account IdP code.
     * @param headerAccessToken  The authentication token sent in the request header.
     * @param payloadAccessToken The authentication token sent in the token information.
     * @param subCode            Account IdP subcode.
     * @param authExtraParams    The IdP extra parameters to be used for authentication.
     * @param serverApiVersion   The version of the server API
     * @param appId              The app ID needed for the authentication API.
     */
    constructor(
        providerName: String,
        headerAccessToken: String?,
        payloadAccessToken: String,
        subCode: String?,
        authExtraParams: Map<String, Any?>?,
        serverApiVersion: String,
        appId: String
    ) : super("tokenLogin", headerAccessToken, serverApiVersion, appId) {
        // The two tokens go to separate places. headerAccessToken goes to the base request and may
        // be null. payloadAccessToken must be non-empty because buildTokenInfo checks it.
        addBody("tokenInfo", buildTokenInfo(providerName, payloadAccessToken, subCode, authExtraParams))
        addBody("member", buildMemberInfo())
    }
}
