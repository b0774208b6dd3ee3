package com.pridalio.android.gamebase.base.auth

/**
 * What an IdP login hands over to the Gamebase server (sent as "idPInfo").
 */
class AuthProviderCredential(
    val accessToken: String? = null,
    val accessTokenSecret: String? = null,
    val authorizationCode: String? = null,
    val codeVerifier: String? = null,
    val subCode: String? = null,
    val session: String? = null,
    val extraParams: Map<String, Any?>? = null
)
