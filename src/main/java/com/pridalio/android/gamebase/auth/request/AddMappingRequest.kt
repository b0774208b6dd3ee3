package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential

/**
 * Maps another IdP onto an existing user. Both constructors send userId and forcing as parameters,
 * with idPInfo and member in the body.
 */
class AddMappingRequest : GatewayRequest {
    /**
     * Constructs an AddMappingRequest.
     *
     * @param userId                     The userId needed for the authentication API.
     * @param accessToken                The authentication token needed for the authentication API.
     * @param isForcing                  Whether to update the authentication information.
     * @param authProviderConfiguration  This is the [AuthProviderConfiguration] instance which contains
     * the configuration information of the idp to be used for authentication.
     * @param authProviderCredential     This is the [AuthProviderCredential] instance which contains
     * the token credential information of the idp to be used for authentication.
     * @param serverApiVersion           The version of the server API.
     * @param appId                      The app ID needed for the authentication API.
     */
    constructor(
        userId: String,
        accessToken: String?,
        isForcing: Boolean = false,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super("addMapping", accessToken, serverApiVersion, appId) {
        // userId is checked before any parameter or body entry is added.
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId)
        // Parameters after isForcing have no defaults, so relying on the false default requires
        // named arguments.
        addParameter("forcing", isForcing)

        addBody("idPInfo", buildIdPInfo(authProviderConfiguration, authProviderCredential))
        addBody("member", buildMemberInfo())
    }

    /**
     * Constructs an AddMappingRequest.
     *
     * Note: With this constructor, isForcing defaults to true.
     *
     * @param userId                     The userId needed for the authentication API.
     * @param accessToken                The authentication token needed for the authentication API.
     * @param isForcing                  Whether to update the authentication information.
     * @param forcingMappingKey          The key sent as forcingMappingKey.
     * @param authProviderConfiguration  This is the [AuthProviderConfiguration] instance which contains
     * the configuration information of the idp to be used for authentication.
     * @param authProviderCredential     This is the [AuthProviderCredential] instance which contains
     * the token credential information of the idp to be used for authentication.
     * @param serverApiVersion           The version of the server API.
     * @param appId                      The app ID needed for the authentication API.
     */
    constructor(
        userId: String,
        accessToken: String?,
        isForcing: Boolean = true,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super("addMapping", accessToken, serverApiVersion, appId) {
        // Same flow as the first constructor, except that isForcing defaults to true and
        // forcingMappingKey is also sent. forcingMappingKey is what tells the two overloads apart.
        Validate.checkNotNullOrEmpty(userId, "userId")

        addParameter("userId", userId)
        addParameter("forcing", isForcing)
        // Unlike userId, forcingMappingKey is sent as given and is not checked for emptiness.
        addParameter("forcingMappingKey", forcingMappingKey)
        addBody("idPInfo", buildIdPInfo(authProviderConfiguration, authProviderCredential))
        addBody("member", buildMemberInfo())
    }
}
