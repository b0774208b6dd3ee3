/*
 * Holds one provider's settings in three fixed sources plus a mutable map of values put at
 * runtime; getValue checks them in a fixed order.
 */
package com.pridalio.android.gamebase.base.auth

import com.pridalio.android.gamebase.base.language.GamebaseLocalizedStringContainer

/**
 * The settings of one IdP: the SDK's values, the IdP's launching entry (clientId, clientSecret...)
 * and the remote settings. Launching updates replace the IdP entry through "launching.app.idP".
 */
class AuthProviderConfiguration(
    val providerName: String,
    private val sdkInfo: Map<String, Any>,
    private val idpInfo: MutableMap<String?, Any?>,
    private val remoteSettings: Map<String, Any>?
) {
    private val values = HashMap<String, Any?>()
    var additionalInfo: Map<String, Any>? = null
        private set

    val clientId: String?
        get() = currentIdPInfo()["clientId"] as String?

    val clientSecret: String?
        get() = currentIdPInfo()["clientSecret"] as String?

    fun setLocalizedStringContainer(container: GamebaseLocalizedStringContainer) {
        values["EXTRA_KEY_LOCALIZED_STRING_CONTAINER"] = container
    }

    // The caller's credential map of the current login, for the adapter to read.
    fun setAdditionalInfo(info: Map<String, Any>?) {
        additionalInfo = info
    }

    fun putValue(key: String, value: Any?) {
        values[key] = value
    }

    fun removeValue(key: String) {
        values.remove(key)
    }

    /**
     * The lookup order is values, then sdkInfo, then remoteSettings. A key put with a null value
     * is passed over, so putValue("k", null) lets sdkInfo's "k" show through.
     */
    fun getValue(key: String): Any? = values[key] ?: sdkInfo[key] ?: remoteSettings?.get(key)

    /**
     * Once "launching.app.idP" is in values, it replaces idpInfo even when its value is null. For
     * example, putValue("launching.app.idP", null) makes clientId and clientSecret null.
     */
    private fun currentIdPInfo(): Map<*, *> =
        if (values.containsKey("launching.app.idP")) (values["launching.app.idP"] as Map<*, *>?).orEmpty() else idpInfo
}
