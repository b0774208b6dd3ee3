/*
 * Keeps, per IdP name, a configuration and, where the adapter module loads, an AuthProvider, and
 * routes login, logout, withdraw, token, profile and user id requests to that provider. Both maps
 * are written only by initialize, which builds them from the launching IdP map, so before it runs
 * every other method sees null or an error code. Launching updates arrive through
 * onLaunchingInfoUpdate and are written into each stored configuration. Login then adds per-call
 * values to that same configuration before handing it to the provider. logoutAllIdPs and
 * withdrawAllIdPs run the single-provider calls one after another in a coroutine.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.common.ClassLoaderUtil
import com.pridalio.android.gamebase.base.common.ScopeHelper
import com.pridalio.android.gamebase.base.common.TextUtilsKt as TextUtils
import com.pridalio.android.gamebase.base.error.ErrorUtils
import com.pridalio.android.gamebase.base.exception.ParamValidator
import com.pridalio.android.gamebase.base.exception.ProviderNotSupportedException
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.guest.GuestAuthProvider
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoListener
import com.pridalio.android.gamebase.sendInternalReport
import java.util.HashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import org.json.JSONException

class AuthProviderManager : LaunchingInfoListener {
    /**
     * Keyed by the IdP name exactly as it appears in the launching data; HashMap lookups are
     * case-sensitive, so "facebook" and "Facebook" are different entries.
     */
    private val authProviders: MutableMap<String?, AuthProvider?>
    /**
     * Can hold names that have no entry in authProviders, because an IdP whose adapter fails to
     * load keeps its configuration. Login checks this map first, which is how it tells 3202 from
     * 3002.
     */
    private val initSettings: MutableMap<String?, AuthProviderConfiguration?>

    init {
        authProviders = HashMap()
        initSettings = HashMap()
    }

    @Throws(ProviderNotSupportedException::class)
    private fun createProvider(adapterName: String): AuthProvider {
        return try {
            // The guest provider is built directly. Any other name is loaded by reflection, e.g.
            // "Facebook" loads com.pridalio.android.gamebase.auth.facebook.AuthProviderFactory and
            // calls its static create().
            if ("guest".equals(adapterName, ignoreCase = true)) {
                GuestAuthProvider()
            } else {
                val factoryClassName =
                    "com.pridalio.android.gamebase.auth." + adapterName.lowercase() + ".AuthProviderFactory"
                val authProviderFactoryClass = ClassLoaderUtil.loadClass(factoryClassName)
                val method = authProviderFactoryClass.getMethod("create")
                method.invoke(null) as AuthProvider
            }
        } catch (ex: Exception) {
            // Any reflection failure is wrapped, including a missing class, a missing create
            // method, or a result that is not an AuthProvider (the cast throws
            // ClassCastException), so initialize can skip the IdP with one catch.
            throw ProviderNotSupportedException("Not supported provider($adapterName)", ex)
        }
    }

    fun getProviderNames(): Set<String?> {
        // Returns the map's live key view rather than a copy, so later initialize calls show up in
        // it.
        return authProviders.keys
    }

    /**
     * Every failure is reported only through the callback, so with a null callback it is silent.
     * An empty name gives a plain 3002, an unknown name gives 3002 with a message, and an
     * initialization error is passed through unwrapped.
     */
    fun logout(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
        if (TextUtils.isEmpty(providerName)) {
            if (callback != null) {
                val error = GamebaseError.newError(
                    AuthProviderManager::class.java.name,
                    3002
                )
                callback.onCallback(error)
            }
            return
        }
        Logger.d(TAG, "logout($providerName)")
        val provider: AuthProvider? = getProvider(providerName)
        if (provider == null) {
            val message = "Auth '$providerName' adapter is not exist."
            Logger.d(TAG, "Logout Error($providerName) : $message")
            if (callback != null) {
                val error = GamebaseError.newErrorWithAppendMessage(
                    AuthProviderManager::class.java.name,
                    3002,
                    message
                )
                callback.onCallback(error)
            }
            return
        }
        val error: GamebaseException? = provider.initializationError
        // Uses ErrorUtils.isError and hands back the provider's own error. Login checks the same
        // field with GamebaseError.isSuccess and wraps it in 3006 instead.
        if (ErrorUtils.isError(error)) {
            Logger.d(TAG, "Logout Error($providerName, $error)")
            if (callback != null) {
                callback.onCallback(error)
            }
            return
        }
        // The outcome comes back through LogoutCallback, which receives the provider name and the
        // caller's callback.
        provider.logout(activity, LogoutCallback(providerName, callback))
    }

    /**
     * Runs the same checks in the same order as logout and differs only in the final provider
     * call.
     */
    fun withdraw(activity: Activity, providerName: String?, callback: GamebaseCallback?) {
        if (TextUtils.isEmpty(providerName)) {
            if (callback != null) {
                val error = GamebaseError.newError(
                    AuthProviderManager::class.java.name,
                    3002
                )
                callback.onCallback(error)
            }
            return
        }
        Logger.d(TAG, "withdraw($providerName)")
        val provider: AuthProvider? = getProvider(providerName)
        if (provider == null) {
            val message = "Auth '$providerName' adapter is not exist."
            Logger.d(TAG, "Withdraw Error($providerName) : $message")
            if (callback != null) {
                val error = GamebaseError.newErrorWithAppendMessage(
                    AuthProviderManager::class.java.name,
                    3002,
                    message
                )
                callback.onCallback(error)
            }
            return
        }
        val error: GamebaseException? = provider.initializationError
        if (ErrorUtils.isError(error)) {
            Logger.d(TAG, "Withdraw Error($providerName, $error)")
            if (callback != null) {
                callback.onCallback(error)
            }
            return
        }
        provider.withdraw(activity, WithdrawCallback(providerName, callback))
    }

    /**
     * Returns the configuration even when no provider was created for the name.
     */
    fun getInitSettings(providerName: String?): AuthProviderConfiguration? {
        Validate.checkNotNullOrEmpty(providerName, "providerName")
        return initSettings.get(providerName)
    }

    /**
     * Returns null for an unregistered name; unlike login and logout, it does not check
     * initializationError.
     */
    fun getProfile(providerName: String): AuthProviderProfile? {
        Validate.checkNotNullOrEmpty(providerName, "providerName")
        val provider: AuthProvider? = getProvider(providerName)
        if (provider == null) {
            return null
        }
        return provider.profile
    }

    fun getUserId(providerName: String): String? {
        Validate.checkNotNullOrEmpty(providerName, "providerName")
        val provider: AuthProvider? = getProvider(providerName)
        if (provider == null) {
            return null
        }
        return provider.userId
    }

    /**
     * Treats an empty name or an unregistered provider as logged out rather than as an error. It
     * reads the map directly, so it never reaches getProvider's validation.
     */
    fun isLoggedOut(adapterName: String?): Boolean {
        if (TextUtils.isEmpty(adapterName)) {
            return true
        }
        val authProvider: AuthProvider? = authProviders.get(adapterName)
        if (authProvider == null) {
            return true
        }
        return authProvider.isLoggedOut
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to every registered provider and the request code is not filtered
        // here, so each provider sees results meant for the others.
        for (providerIdP in authProviders.keys) {
            val authProvider: AuthProvider? = authProviders.get(providerIdP)
            authProvider?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateIdpInfo(launchingIdPInfo: Map<String, Any>) {
        // Walks the stored configurations rather than the incoming map, so an IdP that is new in
        // the launching data gets nothing until initialize runs again. A stored IdP absent from
        // launchingIdPInfo has null passed as its value.
        for (providerIdP in initSettings.keys) {
            try {
                val settings = initSettings[providerIdP]
                // A non-map entry makes this cast throw; the catch is inside the loop, so one bad
                // entry does not stop the remaining IdPs.
                val value = launchingIdPInfo[providerIdP] as Map<*, *>?
                if (settings != null) {
                    settings.putValue("launching.app.idP", value)
                }
            } catch (ex: Exception) {
                Logger.e(TAG, ex.toString())
            }
        }
    }

    private fun updateRemoteSettings(remoteSettings: Map<String, Any>) {
        updateSettingValue("launching.tcgbClient.remoteSettings", remoteSettings)
    }

    /**
     * Every configuration receives the same value object.
     */
    private fun updateSettingValue(settingName: String, settingValue: Any?) {
        for (providerIdP in initSettings.keys) {
            val settings: AuthProviderConfiguration? = initSettings.get(providerIdP)
            if (settings != null) {
                settings.putValue(settingName, settingValue)
            }
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // The IdP info is applied first, so it stays applied even when the remote settings below
        // fail to convert and are only logged.
        updateIdpInfo(launchingInfo.idpInfo)
        val remoteSettings = launchingInfo.tcgbClient.forceRemoteSettings
        try {
            val remoteSettingsMap = JsonUtil.toMap(remoteSettings?.toJsonString())
            updateRemoteSettings(remoteSettingsMap)
        } catch (_error: JSONException) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.")
        }
    }

    // SDK-side values handed to every IdP adapter's configuration
    private fun createSdkInfo(
        isSandboxEnabled: Boolean,
        launchingInfo: LaunchingInfo,
        gbid: String?
    ): Map<String, Any> {
        // An anonymous HashMap subclass filled in its init block. gbidClientId is present only
        // when a clientId was found. One instance is shared by every configuration built in the
        // same initialize call.
        return object : HashMap<String, Any>() {
            init {
                put("isSandbox", isSandboxEnabled)
                put("launchingInfo", launchingInfo)
                if (gbid != null) {
                    put("gbidClientId", gbid)
                }
            }
        }
    }

    /**
     * Returns null both on success and when there is no IdP info at all. A version mismatch
     * returns at the first IdP that has one, so IdPs later in the map's iteration order are not
     * created; the mismatched provider itself has already been initialized and stored. A missing
     * adapter module is logged and skipped rather than returned.
     */
    fun initialize(
        applicationContext: Context?,
        allIdPsInfo: Map<String, Any>?,
        remoteSettings: Map<String, Any>?,
        isSandboxEnabled: Boolean
    ): GamebaseException? {
        if (allIdPsInfo == null) {
            Logger.d(TAG, "Launching data does not have IDP information.")
            return null
        }
        val localizedStringContainer =
            GamebaseSystemInfo.getInstance().gamebaseLanguage.localizedStringContainer
        val launchingInfo = Gamebase.Launching.getLaunchingInformations()
        var gbid: String? = null
        try {
            // A gbid entry that is not a map, or a clientId that is not a String, throws
            // ClassCastException here; it is swallowed and gbid stays null.
            val gbidInfo = allIdPsInfo["gbid"] as Map<String?, Any?>?
            gbid = gbidInfo?.get("clientId") as String?
        } catch (e: Exception) {
            // the gbid client id is optional
        }
        val sdkInfo: Map<String, Any> =
            createSdkInfo(isSandboxEnabled, launchingInfo, gbid)
        for (providerIdP in allIdPsInfo.keys) {
            val idpInfo: MutableMap<String?, Any?>? = allIdPsInfo[providerIdP] as MutableMap<String?, Any?>?
            if (idpInfo == null) {
                // A null entry gets neither settings nor a provider, so login reports 3202 for
                // it.
                continue
            }
            val settings = AuthProviderConfiguration(
                providerIdP,
                sdkInfo,
                idpInfo,
                remoteSettings
            )
            settings.setLocalizedStringContainer(localizedStringContainer)
            // Settings are stored before the adapter is created. An IdP whose module is missing
            // keeps its settings, and login then reports 3002 rather than 3202.
            initSettings[providerIdP] = settings
            try {
                val authProvider: AuthProvider = createProvider(providerIdP)
                Logger.v(TAG, "authProvider.initialize($providerIdP)")
                // The provider is stored only after initialize returns, but it is stored even when
                // it recorded an initializationError; login then reports 3006 for it.
                authProvider.initialize(applicationContext, settings)
                authProviders[providerIdP] = authProvider
                // For example, SDK "2.50.0" against adapter "2.50.0" continues to the next IdP,
                // while adapter "2.49.0" returns error code 1. Only letter case is ignored, so
                // "2.50" versus "2.50.0" counts as a mismatch.
                if (Gamebase.getSDKVersion()
                        .equals(authProvider.adapterVersion, ignoreCase = true)
                ) {
                    continue
                }
                return versionMismatchError(providerIdP, authProvider)
            } catch (ex: ProviderNotSupportedException) {
                Logger.d(TAG, "[$providerIdP]: Not found the idp adapter module.")
            } catch (ex: AbstractMethodError) {
                ex.printStackTrace()
                Logger.w(TAG, "[$providerIdP]: AbstractMethodError : " + ex.message)
            }
        }
        return null
    }

    /**
     * For providerIdP "Facebook" the message reads "Gamebase.getSDKVersion(2.50.0) != Facebook
     * Provider.getAdapterVersion(2.49.0)", with the name passed through TextUtils.capitalize. It
     * is logged, sent as an internal report, and returned under code 1.
     */
    private fun versionMismatchError(providerIdP: String, authProvider: AuthProvider): GamebaseException {
        val message =
            "Gamebase.getSDKVersion(" + Gamebase.getSDKVersion() + ") != " + TextUtils.capitalize(providerIdP) +
                " Provider.getAdapterVersion(" + authProvider.adapterVersion + ")"
        val error = GamebaseError.newErrorWithAppendMessage(
            AuthProviderManager::class.java.name,
            1,
            message
        )
        Logger.w(TAG, message)
        sendInternalReport(
            "Check Auth Adapter Version($providerIdP)",
            message
        )
        return error
    }

    private fun getProvider(providerName: String?): AuthProvider? {
        // Public callers such as logout and withdraw have already rejected empty names before
        // reaching this validation.
        Validate.checkNotNullOrEmpty(providerName, "providerName")
        return authProviders.get(providerName)
    }

    /**
     * The validation exception becomes the cause of a code 3 error; with a null callback, this
     * only logs.
     */
    private fun reportRequiredParamError(
        provider: String,
        requiredParamValidateException: GamebaseException,
        callback: GamebaseDataCallback<AuthProviderCredential>?
    ) {
        Logger.d(
            TAG,
            "[$provider] required parameter invalid",
            requiredParamValidateException
        )
        if (callback != null) {
            val error = GamebaseError.newError(
                AuthProviderManager::class.java.name,
                3,
                requiredParamValidateException
            )
            callback.onCallback(null, error)
        }
    }

    /**
     * Checks run in a fixed order: activity, empty name, configuration (3202), provider (3002),
     * then initialization error (3006). Only after all of them pass is the shared configuration
     * updated for this call and handed to the provider.
     */
    fun login(
        activity: Activity?, providerName: String, additionalParamMap: Map<String, Any>?,
        callback: GamebaseDataCallback<AuthProviderCredential>?
    ) {
        Logger.d(TAG, "login()")
        if (activity == null) {
            val _error = ParamValidator.createRequiredParamException("activity")
            reportRequiredParamError(
                providerName,
                _error,
                callback
            )
            return
        }
        // providerName is a non-null String, so an empty string is the only invalid value to check
        // for.
        if (providerName.length == 0) {
            val _error = ParamValidator.createRequiredParamException("providerName")
            reportRequiredParamError(
                providerName,
                _error,
                callback
            )
            return
        }
        var foundThirdIdP = false
        val setting: AuthProviderConfiguration? = getInitSettings(providerName)
        if (setting == null) {
            Logger.d(TAG, "Invalid provider initSettings")
            if (callback != null) {
                val error = GamebaseError.newErrorWithAppendMessage(
                    AuthProviderManager::class.java.name,
                    3202,
                    providerName
                )
                callback.onCallback(null, error)
            }
            return
        }
        Logger.d(TAG, "All AuthProviders : $authProviders")
        val authProvider: AuthProvider? = getProvider(providerName)
        if (authProvider == null) {
            Logger.d(TAG, "Not supported provider.")
            if (callback != null) {
                val error = GamebaseError.newErrorWithAppendMessage(
                    AuthProviderManager::class.java.name,
                    3002,
                    providerName
                )
                callback.onCallback(null, error)
            }
            return
        }
        val error: GamebaseException? = authProvider.initializationError
        if (!GamebaseError.isSuccess(error)) {
            Logger.d(TAG, "[$providerName] initialize failed", error)
            if (callback != null) {
                val gamebaseError = GamebaseError.newErrorWithAppendMessage(
                    AuthProviderManager::class.java.name,
                    3006,
                    providerName,
                    error
                )
                callback.onCallback(null, gamebaseError)
            }
            return
        }
        // This is read on every call, so it reflects the current language rather than the one in
        // effect at initialize.
        setting.putValue(
            "EXTRA_KEY_LOCALIZED_STRING_CONTAINER",
            GamebaseSystemInfo.getInstance().gamebaseLanguage.localizedStringContainer
        )
        setting.setAdditionalInfo(additionalParamMap)
        val thirdIdPCodeKey = "thirdIdPCode"
        // The configuration persists between logins, so third-IdP keys left by an earlier call
        // must be overwritten or removed. For example, login("gbid", {"thirdIdPCode": "facebook"})
        // with facebook registered stores all three keys. An unregistered code keeps only
        // thirdIdPCode. A code equal to providerName ignoring case, such as "GBID", is treated as
        // absent.
        if (additionalParamMap != null && additionalParamMap.containsKey(thirdIdPCodeKey)) {
            val thirdIdPCodeValue: String? = additionalParamMap[thirdIdPCodeKey] as String?
            if (!TextUtils.isEmpty(thirdIdPCodeValue) && !providerName.equals(
                    thirdIdPCodeValue,
                    ignoreCase = true
                )
            ) {
                // This lookup is case-sensitive even though the comparison with providerName above
                // ignores case.
                val thirdAuthProvider: AuthProvider? = getProvider(thirdIdPCodeValue)
                setting.putValue(thirdIdPCodeKey, thirdIdPCodeValue)
                if (thirdAuthProvider != null) {
                    setting.putValue("thirdAuthProvider", thirdAuthProvider)
                    setting.putValue(
                        "thirdAuthProviderConfiguration",
                        getInitSettings(thirdIdPCodeValue)
                    )
                } else {
                    setting.removeValue("thirdAuthProvider")
                    setting.removeValue("thirdAuthProviderConfiguration")
                }
                foundThirdIdP = true
            }
        }
        if (!foundThirdIdP) {
            setting.removeValue(thirdIdPCodeKey)
            setting.removeValue("thirdAuthProvider")
            setting.removeValue("thirdAuthProviderConfiguration")
        }
        // LoginCallback turns the provider's success, cancel and failure events into the caller's
        // data callback.
        authProvider.login(activity, setting, LoginCallback(callback))
    }

    /**
     * Returns null for an unregistered name and does not check initializationError.
     */
    fun getAccessToken(providerName: String): String? {
        Validate.checkNotNullOrEmpty(providerName, "providerName")
        val authProvider: AuthProvider? = getProvider(providerName)
        if (authProvider == null) {
            return null
        }
        return authProvider.accessToken
    }

    /**
     * Each logout's callback resumes the coroutine before the next provider starts, so providers
     * log out strictly one at a time. A later error overwrites an earlier one, and the callback
     * receives null only when every provider succeeded, including when the set is empty. Unknown
     * names fail with 3002 through logout's own checks.
     */
    fun logoutAllIdPs(
        activity: Activity?,
        providers: Set<String>,
        callback: GamebaseCallback?
    ) {
        ScopeHelper.launch("AuthProviderManager.idPLogout") {
            var lastError: GamebaseException? = null
            for (providerName in providers) {
                val error = suspendCoroutine<GamebaseException?> { continuation ->
                    logout(activity, providerName) { continuation.resume(it) }
                }
                if (error != null) {
                    lastError = error
                }
            }
            callback?.onCallback(lastError)
        }
    }

    fun withdrawAllIdPs(
        activity: Activity,
        providers: Set<String>,
        callback: GamebaseCallback?
    ) {
        // Works the same way as logoutAllIdPs, sequentially and keeping only the last error, but
        // calls withdraw for each provider.
        ScopeHelper.launch("AuthProviderManager.idPWithdraw") {
            var lastError: GamebaseException? = null
            for (providerName in providers) {
                val error = suspendCoroutine<GamebaseException?> { continuation ->
                    withdraw(activity, providerName) { continuation.resume(it) }
                }
                if (error != null) {
                    lastError = error
                }
            }
            callback?.onCallback(lastError)
        }
    }

    companion object {
        private const val TAG = "AuthProviderManager"

        @JvmStatic
        val guestId: String
            get() = "GAMEBASE" + GamebaseSystemInfo.getInstance().guestUUID
    }
}
