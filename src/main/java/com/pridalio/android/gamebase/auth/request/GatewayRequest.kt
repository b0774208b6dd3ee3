package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.common.TextUtilsKt as StringUtil
import com.pridalio.android.gamebase.websocket.ApiRequest

/**
 * Base class for requests to "gateway". Subclasses fill their bodies with the companion builders
 * below.
 */
open class GatewayRequest(
    apiId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : ApiRequest("gateway", apiId, serverApiVersion, appId, accessToken, 10) {

    companion object {

        /**
         * Builds the IdP information to be used as a parameter for IdP authentication API requests.
         *
         * @param providerConfiguration The IdP configuration.
         * @param providerCredential    The IdP token credential.
         * @return A map containing the built IdP information.
         */
        @JvmStatic
        internal fun buildIdPInfo(
            providerConfiguration: AuthProviderConfiguration,
            providerCredential: AuthProviderCredential
        ): Map<String, Any?> {
            // Every field is read up front; only providerName and clientId are validated.
            val providerName = providerConfiguration.providerName
            val clientId = providerConfiguration.clientId
            val clientSecret = providerConfiguration.clientSecret
            val accessToken = providerCredential.accessToken
            val accessTokenSecret = providerCredential.accessTokenSecret
            val authorizationCode = providerCredential.authorizationCode
            val codeVerifier = providerCredential.codeVerifier
            val subCode = providerCredential.subCode
            val session = providerCredential.session
            val extraParams = providerCredential.extraParams

            // The required fields are checked before any key is put, so a missing one stops the
            // build.
            Validate.checkNotNullOrEmpty(providerName, "providerName")
            Validate.checkNotNullOrEmpty(clientId, "clientId")

            return HashMap<String, Any?>().apply {
                put("idPCode", providerName)
                put("clientId", clientId)

                // Optional fields are added only when StringUtil.isEmpty rejects them, so an
                // absent value leaves its key out instead of sending it blank. For example, a
                // credential with only accessToken set yields idPCode, clientId and accessToken.
                if (!StringUtil.isEmpty(clientSecret))
                    put("clientSecret", clientSecret)

                if (!StringUtil.isEmpty(accessToken))
                    put("accessToken", accessToken)

                if (!StringUtil.isEmpty(accessTokenSecret))
                    put("accessTokenSecret", accessTokenSecret)

                if (!StringUtil.isEmpty(authorizationCode))
                    put("authorizationCode", authorizationCode)

                if (!StringUtil.isEmpty(subCode))
                    put("subCode", subCode)

                if (!StringUtil.isEmpty(session))
                    put("session", session)

                if (!StringUtil.isEmpty(codeVerifier))
                    put("codeVerifier", codeVerifier)

                // Extra params are nested under the single key "extraParams", not merged into the
                // top level. A non-null empty map is still sent.
                if (extraParams != null)
                    put("extraParams", extraParams)
            }
        }


        /**
         * Builds the IdP token information to be used as a parameter for IdP authentication API requests.
         *
         * @param providerName The IdP name.
         * @param accessToken  The IdP AccessToken information to be used for authentication.
         * @param authExtraParams The IdP extra parameters to be used for authentication.
         * @return A map containing the built IdP token information.
         */
        internal fun buildTokenInfo(
            providerName: String,
            accessToken: String,
            subCode: String?,
            authExtraParams: Map<String, Any?>?
        ): Map<String, Any?> {
            // Token login needs both the IdP name and the token; only subCode and the extra params
            // are optional.
            Validate.checkNotNullOrEmpty(providerName, "providerName")
            Validate.checkNotNullOrEmpty(accessToken, "accessToken")

            val authInfo = HashMap<String, Any?>()
            authInfo["idPCode"] = providerName
            authInfo["accessToken"] = accessToken

            if (!StringUtil.isEmpty(subCode)) authInfo["subCode"] = subCode
            // Same nesting as buildIdPInfo: the whole map goes under "extraParams".
            if (authExtraParams != null) authInfo["extraParams"] = authExtraParams
            return authInfo
        }

        /**
         * Builds the member information to be used as a parameter for IdP authentication API requests.
         *
         * @return A map containing the built member information.
         */
        @JvmStatic
        internal fun buildMemberInfo(): Map<String, Any?> {
            // Built fresh on every call, so it reflects the device at request time. Every key is
            // always present, even when its value is null.
            return HashMap<String, Any?>().apply {
                put("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
                put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
                put("deviceKey", GamebaseSystemInfo.getInstance().deviceKey)
                put("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
                put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
                put("osVersion", GamebaseSystemInfo.getInstance().osVersion)
                put("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode)
                put("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
                put("network", GamebaseSystemInfo.getInstance().networkName)
                put("sdkVersion", GamebaseSystemInfo.getInstance().sdkVersion)
                put("storeCode", GamebaseSystemInfo.getInstance().storeCode)
                put("telecom", GamebaseSystemInfo.getInstance().networkOperatorName)
                put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
                put("uuid", GamebaseSystemInfo.getInstance().guestUUID)
            }
        }
    }
}
