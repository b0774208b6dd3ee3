/*
 * Collects events from many SDK subsystems (login, mapping, account transfer, purchase, push,
 * terms, web view, observer, server push, domain fallback and core init) through listener
 * callbacks, and turns each one into a stability log entry with a category, an optional
 * sub-category, a stability code and custom fields. The constructor starts a background thread
 * that picks a LaunchingStability for the user's zone, backs it up in encrypted preferences and
 * builds a logger; only then does the status become INITIALIZED and a reporter get installed in
 * InternalReporterHolder. reportLog and post wait in coroutines while initialization is still
 * running, within a time limit. logToLogger writes only when the status, the stability flags and
 * the log level all allow it. Repeated failures are throttled through reportIfNeeded and
 * resetReportCondition keys, and through flags kept in preferences.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.Logger
import com.cynovio.android.logger.LoggerConfiguration
import com.cynovio.android.logger.LoggerManager
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.InternalReporterHolder
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.common.ScopeHelper
import com.pridalio.android.gamebase.base.data.GamebaseDataclassForInternalReport
import com.pridalio.android.gamebase.base.error.ErrorUtils
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.job.WebSocket
import com.pridalio.android.gamebase.listener.ActivityListener
import com.pridalio.android.gamebase.callback.GameUserDataListener
import com.pridalio.android.gamebase.callback.LevelUpListener
import com.pridalio.android.gamebase.callback.PurchaseCompleteListener
import com.pridalio.android.gamebase.callback.ResetUserLevelListener
import com.pridalio.android.gamebase.domain.DomainConnectFailListener
import com.pridalio.android.gamebase.domain.FallbackDomainListener
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internalreport.reportIfNeeded
import com.pridalio.android.gamebase.internalreport.resetReportCondition
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringLoader
import com.pridalio.android.gamebase.observer.LaunchingObserver
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.listener.ItemListOfNotConsumedListener
import com.pridalio.android.gamebase.listener.ItemListPurchasableListener
import com.pridalio.android.gamebase.listener.ObserverListener
import com.pridalio.android.gamebase.listener.PurchaseListener
import com.pridalio.android.gamebase.localization.StringLoaderFactory
import com.pridalio.android.gamebase.login.LoginListener
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.push.PushMessage
import com.pridalio.android.gamebase.reportcondition.CountCondition
import com.pridalio.android.gamebase.reportcondition.IntervalCondition
import com.pridalio.android.gamebase.reportcondition.RetryCondition
import com.pridalio.android.gamebase.reporter.GamebaseInternalReporter
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.serverpush.ServerPushListener
import com.pridalio.android.gamebase.terms.TermsUpdateListener
import com.pridalio.android.gamebase.util.decrypt
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import org.json.JSONObject
import com.pridalio.android.gamebase.base.log.Logger as GamebaseLog

/**
 * Implements every listener interface so that one instance can be registered with each subsystem.
 * Each callback either forwards to a private report method or, for success results, clears a
 * throttling key.
 */
internal class GamebaseInternalReport(
    context: Context,
    launchingStability: LaunchingStability?,
    userZoneType: String?,
    projectTypeCode: String?
) : LaunchingObserver(),
    LoginListener,
    TermsUpdateListener,
    ItemListPurchasableListener,
    ObserverListener,
    ItemListOfNotConsumedListener,
    GameUserDataListener,
    LevelUpListener,
    PurchaseCompleteListener,
    ResetUserLevelListener,
    ActivityListener,
    FallbackDomainListener,
    DomainConnectFailListener,
    PushMessage,
    ServerPushListener,
    PurchaseListener {

    /**
     * Stays null until the init thread finishes. It also stays null when no stability was found or
     * logger creation failed, and logToLogger then returns without writing anything.
     */
    private var logger: Logger? = null
    /**
     * Set once by the init thread. Read by isLoggable, appKeyVersion and
     * isSpecificUserFlagEnabled, all of which treat null as "disabled" or 0.
     */
    private var launchingStability: LaunchingStability? = null
    private var initStartTime: Long = 0L

    /**
     * Assigned by the observable delegate below or explicitly in the init thread. Reading it
     * before either assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var gamebaseStringLoader: LocalizedStringLoader

    /**
     * Starts as the constructor's projectTypeCode and is replaced on every onLaunchingInfoUpdate
     * call.
     */
    var appTypeCode: String? = projectTypeCode
    /**
     * Moves only forward: NOT_INITIALIZED, then ASYNC_INITIALIZING in the init block, then
     * INITIALIZED at the end of the init thread. It is atomic because the init thread, callers and
     * coroutines read it concurrently.
     */
    private val initStatus = AtomicReference(InitStatus.NOT_INITIALIZED)

    /**
     * Delegates.observable runs its handler only on reassignment, never for this initial pair.
     * That is why the init thread creates the loader from the pair itself before loading.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
        Pair(GamebaseStringSourceType.FILE, "defaultstability.txt")
    ) { _, _, newValue ->
        gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(newValue)
    }

    /**
     * Returns 0 when no stability has been loaded yet or none was found.
     */
    val appKeyVersion: Long
        get() = launchingStability?.appKeyVersion ?: 0L

    /**
     * Indicates whether the loaded stability enables the specific user flag.
     */
    val isSpecificUserFlagEnabled: Boolean
        get() = launchingStability?.isUseFlagSpecificUser ?: false

    init {
        // Set before the thread starts. Reports issued right after construction then wait for
        // initialization instead of running at once and being dropped by isLoggable.
        initStatus.set(InitStatus.ASYNC_INITIALIZING)
        initReportEnvironment(context)
        // Uses the given zone, else the zone saved in preferences, else "real". For example, null
        // input with a saved "beta" gives "beta".
        val zoneType = getLastUserZoneType(userZoneType)
        // File reading, decryption, JSON parsing, preference I/O and logger creation all run here,
        // off the constructing thread.
        thread {
            var stability = launchingStability
            // Local variable that shadows the field. The field receives it only after the logger
            // setup below.
            var logger: Logger? = null
            // A stability passed to the constructor is used as is. Only a null one triggers
            // loading from the bundled file and the saved preference.
            if (stability == null) {
                try {
                    gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(gamebaseStringSourceInfoPair)

                    // Loads the file named by the pair's second value and decrypts it. A null
                    // result leaves the default stability null.
                    val loadedString = gamebaseStringLoader.loadWithStringFuture(context, gamebaseStringSourceInfoPair.second, false)?.decrypt()
                    val defaultStability = if (loadedString != null) {
                        JsonUtil.fromJson(loadedString, InternalReportStability::class.java)
                    } else {
                        null
                    }

                    // Any zone other than "alpha" or "beta", including "real" and unknown values,
                    // selects the real configuration.
                    stability = defaultStability?.let {
                        when (zoneType) {
                            "alpha" -> it.alpha
                            "beta" -> it.beta
                            else -> it.real
                        }
                    }

                    // A missing, empty or unparseable preference yields null here instead of
                    // failing the whole load.
                    val lastSavedConfig: LaunchingStability? = try {
                        val configJsonString: String? = PreferencesUtil.getEncryptedString("internal_report_configuration", null)
                        if (!configJsonString.isNullOrEmpty()) {
                            val internalReportStability = JsonUtil.fromJson(configJsonString, InternalReportStability::class.java)

                            when (zoneType) {
                                "alpha" -> internalReportStability.alpha
                                "beta" -> internalReportStability.beta
                                else -> internalReportStability.real
                            }
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        GamebaseLog.v("GamebaseInternalReport", "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION")

                        null
                    }

                    // A saved configuration wins unless the default one has a newer app key version.
                    if (lastSavedConfig != null &&
                        (stability == null || lastSavedConfig.appKeyVersion >= stability.appKeyVersion)
                    ) {
                        // Worked example: saved version 5 against default version 4, or 3 against
                        // 3, keeps the saved one. Saved 3 against default 4 keeps the default.
                        // With no default, any saved config is used.
                        stability = lastSavedConfig
                    }
                } catch (e: Exception) {
                    // Any failure while loading the default discards both candidates. No logger is
                    // then created and nothing will be logged.
                    e.printStackTrace()

                    GamebaseLog.w("GamebaseInternalReport", "Failed to load defaultstability.txt : ${e.message}")

                    stability = null
                }
            }

            this.launchingStability = stability
            val savedStability = this.launchingStability

            // Kept until after the status becomes INITIALIZED, because a report sent earlier would
            // be dropped by isLoggable.
            var exceptionOnDecryptPrefInit: Exception? = null
            if (savedStability != null) {
                try {
                    // The backup holds only the current zone's key, such as {"beta":{...}}. It
                    // replaces the whole stored value, so entries saved earlier for other zones
                    // are lost.
                    val savingBackup = JSONObject()
                        .put(
                            zoneType,
                            JSONObject(savedStability.toJsonString())
                        )
                    // A failed preference write does not stop logger creation. The exception is
                    // only remembered and reported later.
                    try {
                        PreferencesUtil.putEncryptedString(
                            "internal_report_configuration",
                            savingBackup.toString()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()

                        GamebaseLog.w("GamebaseInternalReport", "Exception occurred : ${e.message}")

                        exceptionOnDecryptPrefInit = e
                    }

                    // For example, "beta" becomes "BETA". A name the ServiceZone lookup does not
                    // accept falls back to REAL.
                    val serviceZone = ServiceZone.toServiceZone(zoneType.uppercase(), ServiceZone.REAL)

                    val configuration = LoggerConfiguration.Builder()
                        .setAppKey(savedStability.appKey)
                        .setServiceZone(serviceZone)
                        .build()
                    // When newLogger throws IllegalStateException, the logger already registered
                    // for the same app key is fetched instead. NameNotFoundException leaves the
                    // logger null.
                    try {
                        logger = LoggerManager.getInstance().newLogger(context, configuration)
                    } catch (e: IllegalStateException) {
                        logger = LoggerManager.getInstance().getLogger(savedStability.appKey)
                    } catch (e: PackageManager.NameNotFoundException) {}
                } catch (e: Exception) {
                    e.printStackTrace()

                    GamebaseLog.w("GamebaseInternalReport", "Failed to initialize GamebaseInternalReport logger : ${e.message}")
                }
            }

            // The logger is stored before the status flips, so code that waits for INITIALIZED
            // finds it already assigned.
            this.logger = logger
            initStatus.set(InitStatus.INITIALIZED)

            // Installed whether or not a logger exists, so the holder gets a reporter every time
            // the init thread reaches this point.
            InternalReporterHolder.reporter = GamebaseInternalReporter(this)

            // Sent as a WRONG_USAGE report wrapping the preference exception with code 6049. Its
            // own failure is only logged so the thread ends quietly.
            if (exceptionOnDecryptPrefInit != null) {
                try {
                    reportWrongUsage(
                        "GamebaseInternalReport.init",
                        "PreferencesUtil.sInstance == null",
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseInternalReport",
                            6049,
                            exceptionOnDecryptPrefInit
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()

                    GamebaseLog.w("GamebaseInternalReport", "Exception occurred : ${e.message}")
                }
            }
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Overwrites the value on each update, including with null.
        appTypeCode = launchingInfo.appTypeCode
    }

    /**
     * Only GamebaseSystemInfoWrongChangedStoreCode payloads are reported. Any other type is
     * ignored.
     */
    override fun <T> onStoreCodeChangedData(data: T) {
        if (data is GamebaseSystemInfoWrongChangedStoreCode) {
            reportStoreCodeChanged(data.currStoreCode, data.newStoreCode)
        }
    }

    /**
     * Only core data initialize results are handled. Other payload types fall through with no
     * effect.
     */
    override fun <T> onDataInitializeResult(data: T) {
        when (data) {
            is GamebaseCoreDataInitializeResult -> {
                onGamebaseCoreDataInitialize(data)
            }
        }
    }

    /**
     * The three withdrawal reports share category "Auth" with no extra fields. They differ in
     * sub-category and stability code, and the exception may be null for a success.
     */
    fun reportCancelTemporaryWithdrawal(gbException: GamebaseException?) {
        reportException(gbException, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo", "CANCEL_TEMPORARY_WITHDRAWAL")
    }

    fun reportTemporaryWithdrawalRequest(gbException: GamebaseException?) {
        reportException(gbException, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo", "REQUEST_TEMPORARY_WITHDRAWAL")
    }

    fun reportWithdraw(gbException: GamebaseException?) {
        reportException(gbException, this, emptyMap(), "Auth", "Withdraw", "WITHDRAW")
    }

    /**
     * Called from onAllDomainConnectFail with the final connection exception.
     */
    private fun reportNetworkError(gbException: GamebaseException) {
        reportException(gbException, this, emptyMap(), "Network", null, "DOMAIN_CONNECTION")
    }

    /**
     * Reports with no exception, so the entry records the domain that was switched to.
     */
    private fun reportDomainChange(domain: String) {
        reportException(null, this, fieldsOf(
            Pair("GBDomain", domain)
        ), "Network", null, "CHANGE_DOMAIN")
    }

    private fun reportResetUserLevel(message: String?) {
        // A null message is recorded as the string "null".
        reportLevel(LogLevel.DEBUG, this, fieldsOf(
            Pair("GBAdditionalMessage", message.toString())
        ), "TAA", null, "RESET_USER_LEVEL")
    }

    /**
     * Always logged at ERROR through the purchase path. Null store codes become "null".
     */
    private fun reportStoreCodeChanged(currentStoreCode: String?, newStoreCode: String?) {
        reportPurchaseLevel(LogLevel.ERROR, this, fieldsOf(
            Pair("GBCurrentStoreCode", currentStoreCode.toString()),
            Pair("GBNewStoreCode", newStoreCode.toString())
        ), "WRONG_CHANGED_STORECODE")
    }

    fun reportForcingMapping(forcingMappingKey: String?, credential: Map<String, Any?>, gbException: GamebaseException?) {
        // Copies the credential so the caller's map is not changed by the added forcing-mapping
        // key.
        val additionalInfo = HashMap(credential)
        additionalInfo["GBForcingMappingKey"] = forcingMappingKey.toString()

        reportCredentialException(gbException, additionalInfo, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * Records the user ID and last IDP both as logger user fields and in encrypted preferences.
     * Only non-null values are written, so earlier ones remain otherwise. Before init finishes the
     * logger is null, but the preferences are still updated.
     */
    override fun onAuthTokenUpdate(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?) {
        val userId = authToken.userId
        if (userId != null) {
            logger?.setUserField("GBLastLoggedInUserID", userId)

            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", userId)
        }

        // The provider comes from Gamebase, not from the idPCode parameter.
        val lastLoggedInProvider = Gamebase.getLastLoggedInProvider()
        if (lastLoggedInProvider != null) {
            logger?.setUserField("GBLastLoggedInIDP", lastLoggedInProvider)

            PreferencesUtil.putEncryptedString("auth_last_logged_in_idp", lastLoggedInProvider)
        }
    }

    private fun reportObserverInvalidMember(observerData: ObserverData) {
        reportLevel(LogLevel.INFO, this, fieldsOf(
            Pair("GBObserverData", observerData)
        ), "Event", null, "OBSERVER_INVALID_MEMBER")
    }

    /**
     * A null provider is passed as the string "null".
     */
    fun reportMappingProvider(mappingProvider: String?, additionalInfo: Map<String, Any?>?, gbException: GamebaseException?) {
        reportProviderException(gbException, mappingProvider.toString(), additionalInfo, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    private fun reportTransferKickout(serverPushData: ServerPushData) {
        reportLevel(LogLevel.INFO, this, fieldsOf(
            Pair("GBServerPushData", serverPushData)
        ), "Event", null, "SERVERPUSH_TRANSFER_KICKOUT")
    }

    fun reportMapping(credential: Map<String, Any?>, gbException: GamebaseException?) {
        reportCredentialException(gbException, credential, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    fun reportQueryTransfer(transferAccountInfo: TransferAccountInfo?, gbException: GamebaseException?) {
        // Transfer reports go through reportExceptionWithRequest with only a stability code,
        // unlike the category-based reports.
        reportExceptionWithRequest(gbException, this, fieldsOf(
            Pair("GBTransferAccountInfo", transferAccountInfo)
        ), "QUERY_TRANSFER")
    }

    override fun onPushInit(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        reportRegisterToken(initSettings, pushConfiguration, notificationOptions, gbException)
    }

    private fun reportObserverBannedMember(observerData: ObserverData) {
        reportLevel(LogLevel.INFO, this, fieldsOf(
            Pair("GBObserverData", observerData)
        ), "Event", null, "OBSERVER_BANNED_MEMBER")
    }

    override fun onUpdate(observerData: ObserverData) {
        // Only "heartbeat" updates are reported. Code 6 goes to the invalid-member report and code
        // 7 to the banned-member report, and every other type or code is ignored.
        when (observerData.type) {
            "heartbeat" -> {
                when (observerData.code) {
                    6 -> {
                        reportObserverInvalidMember(observerData)
                    }
                    7 -> {
                        reportObserverBannedMember(observerData)
                    }
                }
            }
        }
    }

    private fun reportAppKickout(serverPushData: ServerPushData) {
        reportLevel(LogLevel.INFO, this, fieldsOf(
            Pair("GBServerPushData", serverPushData)
        ), "Event", null, "SERVERPUSH_APP_KICKOUT")
    }

    private fun reportRegisterToken(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        // Push app key, push type and configuration are always sent. Notification options and
        // exception fields are added only when present.
        val f = fieldsOf(
            Pair("GBTCPushAppKey", initSettings.appKey),
            Pair("GBPushType", initSettings.pushType),
            Pair("GBPushConfiguration", pushConfiguration)
        )

        notificationOptions?.let {
            f.putAll(fieldsOf(
                Pair("GBNotificationOptions", it)
            ))
        }

        f.putAll(exceptionFields(gbException))

        // Error code 5 is reported separately as a permission failure.
        if (ErrorUtils.isError(gbException)) {
            if (gbException!!.code == 5) {
                // Whether the permission failure is actually sent is decided by reportIfNeeded
                // with a RetryCondition under this key.
                reportIfNeeded("reportRegisterTokenFailedPermission", RetryCondition()) {
                    reportLevel(LogLevel.ERROR, this, f, "Push", null, "REGISTER_FAILED_PERMISSION")
                }

                // Returning here keeps the permission failure out of the generic REGISTER report.
                return
            }
        }

        // Any outcome other than code 5, success or another error, clears the key, so a later
        // permission failure is evaluated from scratch.
        resetReportCondition("reportRegisterTokenFailedPermission")

        reportException(gbException, this, f, "Push", null, "REGISTER")
    }

    override fun onServerPush(serverPushData: ServerPushData) {
        // Only "appKickout" and "transferKickout" pushes are reported. Any other type is ignored.
        when (serverPushData.type) {
            "appKickout" -> reportAppKickout(serverPushData)
            "transferKickout" -> reportTransferKickout(serverPushData)
            else -> {}
        }
    }

    /**
     * The TAA callbacks below forward their arguments unchanged to the matching private report
     * methods.
     */
    override fun onGameUserData(taaUserLevel: Int?, gameUserData: GameUserData?, gbException: GamebaseException?) {
        reportGameUserData(taaUserLevel, gameUserData, gbException)
    }

    override fun onLevelUpData(taaUserLevel: Int?, levelUpData: LevelUpData?, gbException: GamebaseException?) {
        reportLevelUp(taaUserLevel, levelUpData, gbException)
    }

    override fun onPurchaseComplete(taaUserLevel: Int?, paymentSeq: String, gbException: GamebaseException?) {
        reportPurchaseComplete(taaUserLevel, paymentSeq, gbException)
    }

    override fun onResetUserLevel(message: String?) {
        reportResetUserLevel(message)
    }

    override fun onItemListPurchasable(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
        // Success clears the throttle key, so the next failure is evaluated from scratch. Failures
        // are gated by an IntervalCondition.
        if (ErrorUtils.isSuccess(gbException)) {
            resetReportCondition("reportItemListPurchasableFailed")

            return
        }

        reportIfNeeded("reportItemListPurchasableFailed", IntervalCondition()) {
            reportItemList(iapAppKey, purchaseInitSettings, gbException)
        }
    }

    override fun onItemListOfNotConsumed(
        iapAppKey: String,
        receipt: GamebaseDataclassForInternalReport?,
        receipts: List<PurchasableReceipt>?,
        gbException: GamebaseException?
    ) {
        // The single receipt is added when non-null, and the list only when it has at least one
        // element.
        val f = fieldsOf(Pair("GBTCIapAppKey", iapAppKey))
        receipt?.let {
            f.putAll(fieldsOf(Pair("GBPurchasableReceipt", it)))
        }

        if (!receipts.isNullOrEmpty()) {
            f.putAll(fieldsOf(Pair("GBPurchasableReceipts", receipts)))
        }

        // Errors are throttled and return early, so the informational report below never runs for
        // a failure.
        if (ErrorUtils.isError(gbException)) {
            reportIfNeeded("onItemListOfNotConsumed", IntervalCondition()) {
                reportPurchaseException(gbException, this, f, "ITEM_LIST_OF_NOT_CONSUMED")
            }

            return
        }

        // A successful query clears the throttle key. It then reports INFO only when something is
        // still unconsumed, so an empty success sends nothing.
        resetReportCondition("onItemListOfNotConsumed")

        if (receipt != null || !receipts.isNullOrEmpty()) {
            reportPurchaseLevel(LogLevel.INFO, this, f, "CONSUMABLE_LIST_NOT_EMPTY")
        }
    }

    private fun reportGameUserData(taaUserLevel: Int?, gameUserData: GameUserData?, gbException: GamebaseException?) {
        // A null level is recorded as "null". The user data field is added only when present.
        val f = fieldsOf(Pair("GBTAAUserLevel", taaUserLevel.toString()))
        gameUserData?.let {
            f.putAll(fieldsOf(Pair("GBGameUserData", it)))
        }
        reportExceptionLevel(gbException, LogLevel.DEBUG, this, f, "TAA", null, "SET_GAME_USER_DATA")
    }

    private fun reportLevelUp(taaUserLevel: Int?, levelUpData: LevelUpData?, gbException: GamebaseException?) {
        // Same shape as reportGameUserData: DEBUG level, category "TAA", with level-up data added
        // only when present.
        val f = fieldsOf(Pair("GBTAAUserLevel", taaUserLevel.toString()))
        levelUpData?.let {
            f.putAll(fieldsOf(Pair("GBLevelUpData", it)))
        }
        reportExceptionLevel(gbException, LogLevel.DEBUG, this, f, "TAA", null, "TRACE_LEVEL_UP")
    }

    private fun reportPurchaseComplete(taaUserLevel: Int?, paymentSeq: String, gbException: GamebaseException?) {
        // Both fields are always present. The exception decides how reportExceptionLevel treats
        // the entry.
        val f = fieldsOf(
            Pair("GBTAAUserLevel", taaUserLevel.toString()),
            Pair("GBPaymentSeq", paymentSeq)
        )
        reportExceptionLevel(gbException, LogLevel.DEBUG, this, f, "TAA", null, "PURCHASE_COMPLETE")
    }

    override fun onPurchase(
        iapAppKey: String,
        storeCode: String,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        gbException: GamebaseException?
    ) {
        // Forwards everything except storeCode to reportPurchase.
        reportPurchase(iapAppKey, itemSeq, gamebaseProductId, payload, purchasableReceipt, taaUserLevel, gbException)
    }

    private fun reportItemList(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
        // Only reached from the throttled failure path in onItemListPurchasable.
        val f = fieldsOf(Pair("GBTCIapAppKey", iapAppKey))
        purchaseInitSettings?.let {
            f.putAll(fieldsOf(Pair("GBPurchaseInitSettings", it)))
        }
        reportPurchaseException(gbException, this, f, "ITEM_LIST")
    }

    override fun onUpdateTerms(
        termsSeq: Int,
        termsVersion: String,
        updateTermsPayload: JSONObject,
        gbException: GamebaseException
    ) {
        reportUpdateRetry(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    private fun reportUpdateRetry(termsSeq: Int, termsVersion: String, updateTermsPayload: JSONObject, gbException: GamebaseException) {
        // The exception parameter is non-null here, so every terms update retry passes a real
        // error to reportException.
        reportException(gbException, this, fieldsOf(
            Pair("GBTermsSeq", termsSeq),
            Pair("GBTermsVersion", termsVersion),
            Pair("GBUpdateTermsPayload", updateTermsPayload)
        ), "Terms", null, "UPDATE_RETRY")
    }

    fun reportLog(
        logLevel: LogLevel,
        category: String,
        stabilityCode: String,
        customFields: Map<String, Any?>
    ): Map<String, Any> {
        // Shared by the immediate and the deferred paths so both log the same arguments.
        val report = Runnable { logToLogger(logLevel, category, stabilityCode, customFields) }

        // initStartTime is never set to a clock value: it is 0, the milliseconds waited before any
        // wait starts.
        if (isAsyncInitializingWithinLimit(initStatus.get(), initStartTime, 5000L)) {
            // Waits until the asynchronous initialization ends or the wait limit is reached.
            ScopeHelper.launch("GamebaseInternalReport.report") {
                // The counter is local to each call, so every report waits up to 5000 ms in steps
                // of 200 ms. A report still run while the status is ASYNC_INITIALIZING is dropped
                // by isLoggable.
                var waitedMillis = initStartTime
                // Starting from 0, the loop allows at most 25 delays (waited values 0, 200 …
                // 4800), about 5000 ms, before giving up.
                while (isAsyncInitializingWithinLimit(initStatus.get(), waitedMillis, 5000L)) {
                    delay(200L)
                    waitedMillis += 200L
                }
                report.run()
            }
        } else {
            // When the status is already INITIALIZED or still NOT_INITIALIZED, the entry is logged
            // at once on the calling thread.
            report.run()
        }

        // Returns the original arguments whether the entry was logged now, deferred or dropped.
        return mapOf(
            "logLevel" to logLevel,
            "category" to category,
            "stabilityCode" to stabilityCode,
            "customFields" to customFields
        )
    }

    /**
     * Runs func on a coroutine once initialization ends. It waits in 150 ms steps while the waited
     * time is below 2000 ms: 14 steps, or 2100 ms at most.
     */
    fun post(func: (GamebaseInternalReport) -> Unit) {
        ScopeHelper.launch("GamebaseInternalReport.post") {
            var totalDelayed: Long = 0L
            val maxDelay: Long = 2000L
            val retryDelay: Long = 150L
            while (isAsyncInitializingWithinLimit(initStatus.get(), totalDelayed, maxDelay)) {
                delay(retryDelay)
                totalDelayed += retryDelay
            }

            // If the status is still not INITIALIZED after waiting, func is dropped without any
            // notice.
            if (isInitialized(initStatus.get())) {
                func.invoke(this@GamebaseInternalReport)
            }
        }
    }

    fun reportFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, gbException: GamebaseException?) {
        // Plus creates a new map, so the configuration and exception fields are combined without
        // changing either source.
        val reportFields = fieldsOf(Pair("GBConfiguration", gbConfiguration)) + exceptionFields(gbException)
        reportLevel(LogLevel.WARN, this, reportFields, "Init", null, "FAILED_MULTIPLE_TIMES")
    }

    fun reportLastProviderLogin(authProvider: String?, thirdIdPCode: String?, gbException: GamebaseException?) {
        // The third-party IDP code is added only when present. The provider itself is passed as a
        // string, "null" when missing.
        val additionalInfo = HashMap<String, Any?>()

        if (thirdIdPCode != null) {
            additionalInfo.putAll(fieldsOf(Pair("GBLoginThirdIDPCode", thirdIdPCode)))
        }

        reportProviderException(gbException, authProvider.toString(), additionalInfo, "GBLoginIDP", this, "Login", "LAST_PROVIDER_LOGIN")
    }

    fun reportLogin(authProvider: String?, additionalInfo: Map<String, Any?>?, gbException: GamebaseException?) {
        // Differs from reportLoginCredential in reporting a provider name instead of a credential
        // map. Both use stability code "LOGIN".
        reportProviderException(gbException, authProvider.toString(), additionalInfo, "GBLoginIDP", this, "Login", "LOGIN")
    }

    fun reportLoginCredential(credential: Map<String, Any?>, gbException: GamebaseException?) {
        reportCredentialException(gbException, credential, "GBLoginIDP", this, "Login", "LOGIN")
    }

    fun reportForcingMappingKey(forcingMappingKey: String?, mappingProvider: String?, additionalInfo: Map<String, Any?>?, gbException: GamebaseException?) {
        // Copies additionalInfo, then sets the forcing key, overriding any entry with the same
        // key.
        val credential = HashMap<String, Any?>()
        if (additionalInfo != null) {
            credential.putAll(additionalInfo)
        }

        credential["GBForcingMappingKey"] = forcingMappingKey.toString()

        reportProviderException(gbException, mappingProvider.toString(), credential, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportForcingMappingTicket(forcingMappingTicket: ForcingMappingTicket?, gbException: GamebaseException?) {
        // A null ticket gives an empty map and the provider string "null", because the safe call
        // yields null before toString.
        val credential = HashMap<String, Any?>()
        if (forcingMappingTicket != null) {
            credential["GBForcingMappingTicket"] = forcingMappingTicket
            credential["GBForcingMappingKey"] = forcingMappingTicket.forcingMappingKey.toString()
        }

        reportProviderException(gbException, forcingMappingTicket?.idPCode.toString(), credential, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportChangeLogin(credential: Map<String, Any?>?, forcingMappingTicket: ForcingMappingTicket?, gbException: GamebaseException?) {
        // Merges the credential and the ticket's fields into a new map. The provider comes from
        // the ticket and is "null" without one.
        val additionalInfo = HashMap<String, Any?>()
        if (credential != null) {
            additionalInfo.putAll(credential)
        }

        if (forcingMappingTicket != null) {
            additionalInfo["GBForcingMappingTicket"] = forcingMappingTicket
            additionalInfo["GBForcingMappingKey"] = forcingMappingTicket.forcingMappingKey.toString()
        }

        reportProviderException(gbException, forcingMappingTicket?.idPCode.toString(), additionalInfo, "GBLoginIDP", this, "Login", "CHANGE_LOGIN")
    }

    fun reportLogout(gbException: GamebaseException?, additionalInfo: Map<String, Any?>?): Map<String, Any> {
        val stabilityCode: String
        // "INTERNAL_LOGOUT" distinguishes logouts marked as internal from user-initiated ones.
        when (isInternalCall(additionalInfo)) {
            true -> {
                stabilityCode = "INTERNAL_LOGOUT"
            }
            false -> {
                stabilityCode = "LOGOUT"
            }
        }

        val f = HashMap<String, Any?>()
        if (additionalInfo != null) {
            f.putAll(fieldsOf(Pair("GBCredential", additionalInfo)))
        }

        // Returns whatever reportException returns.
        return reportException(gbException, this, f, "Auth", "Logout", stabilityCode)
    }

    /**
     * True only when the value equals Boolean true. A string "true", a missing key or a null map
     * all give false.
     */
    private fun isInternalCall(additionalInfo: Map<String, Any?>?): Boolean {
        return if (additionalInfo == null) {
            false
        } else {
            (additionalInfo.containsKey("is_internal_call") && additionalInfo["is_internal_call"] == true)
        }
    }

    fun reportIssueTransfer(transferAccountInfo: TransferAccountInfo?, gbException: GamebaseException?) {
        reportExceptionWithRequest(gbException, this, fieldsOf(
            Pair("GBTransferAccountInfo", transferAccountInfo)
        ), "ISSUE_TRANSFER")
    }

    fun reportRenewTransfer(
        transferAccountRenewConfiguration: TransferAccountRenewConfiguration?,
        transferAccountInfo: TransferAccountInfo?,
        gbException: GamebaseException?
    ) {
        reportExceptionWithRequest(gbException, this, fieldsOf(
            Pair("GBTransferAccountRenewConfiguration", transferAccountRenewConfiguration.toNormalizedJson()),
            Pair("GBTransferAccountInfo", transferAccountInfo)
        ), "RENEW_TRANSFER")
    }

    fun reportTransferAccount(accountId: String?, authToken: AuthToken?, gbException: GamebaseException?) {
        // A null account ID is recorded as "null". The auth token is added only when present.
        val f = fieldsOf(Pair("GBAccountId", accountId.toString()))
        authToken?.let {
            f.putAll(fieldsOf(Pair("GBAuthToken", it)))
        }
        reportExceptionWithRequest(gbException, this, f, "TRANSFER_ACCOUNT")
    }

    fun reportPurchaseInitError(iapAppKey: String?, purchaseInitSettings: JSONObject?, errorLog: String?) {
        // An empty or null error log clears both saved values, so the next real error is reported
        // even if it repeats an older one.
        if (errorLog.isNullOrEmpty()) {
            if (PreferencesUtil.contains("purchase_init_settings")) {
                PreferencesUtil.remove("purchase_init_settings")
            }

            if (PreferencesUtil.contains("purchase_init_error_log")) {
                PreferencesUtil.remove("purchase_init_error_log")
            }

            return
        }

        // Do not report the same error again.
        val lastSavedPurchaseInitSettings = PreferencesUtil.getEncryptedString("purchase_init_settings", null)
        val lastSavedErrorLog = PreferencesUtil.getEncryptedString("purchase_init_error_log", null)

        // Compares stringified values, so a null settings object matches a saved "null". Calling
        // twice with the same settings and log reports only the first time.
        if (purchaseInitSettings.toString() == lastSavedPurchaseInitSettings && errorLog == lastSavedErrorLog) {
            return
        }

        // Saved before reporting, so identical later calls are suppressed even if this report is
        // dropped.
        PreferencesUtil.putEncryptedString(
            "purchase_init_settings",
            purchaseInitSettings.toString()
        )

        PreferencesUtil.putEncryptedString(
            "purchase_init_error_log",
            errorLog
        )

        val f = fieldsOf(
            Pair("GBTCIapAppKey", iapAppKey.toString()),
            Pair("GBErrorLog", errorLog)
        )

        purchaseInitSettings?.let {
            f.putAll(fieldsOf(Pair("GBPurchaseInitSettings", it)))
        }

        reportPurchaseLevel(LogLevel.ERROR, this, f, "INIT_FAILED")
    }

    fun reportInvalidReceipt(purchasableReceipt: PurchasableReceipt?) {
        // Still reports at ERROR with empty fields when the receipt is null.
        val f = HashMap<String, Any?>()
        purchasableReceipt?.let {
            f.putAll(fieldsOf(Pair("GBPurchasableReceipt", purchasableReceipt)))
            f.putAll(fieldsOf(Pair("GBPrice", purchasableReceipt.price)))
        }
        reportPurchaseLevel(LogLevel.ERROR, this, f, "PURCHASE_INVALID_RECEIPT")
    }

    fun reportWebViewOpen(url: String?, webViewConfiguration: GamebaseWebViewConfiguration?, gbException: GamebaseException?) {
        // Opening a web view is reported as an exception report. A null exception is passed
        // through unchanged.
        val f = fieldsOf(Pair("GBURL", url.toString()))
        webViewConfiguration?.let {
            f.putAll(fieldsOf(Pair("GBWebViewConfiguration", it)))
        }

        reportException(gbException, this, f, "WebView", null, "OPEN")
    }

    fun reportWebViewNewBrowser(prevUrl: String?, url: String?, webViewConfiguration: GamebaseWebViewConfiguration?) {
        // Logged at WARN because a new browser was opened before the previous one closed. Null
        // URLs become "null".
        val f = fieldsOf(
            Pair("GBPrevURL", prevUrl.toString()),
            Pair("GBURL", url.toString())
        )

        webViewConfiguration?.let{
            f.putAll(fieldsOf(Pair("GBWebViewConfiguration", it)))
        }

        reportLevel(LogLevel.WARN, this, f, "WebView", null, "OPENED_NEW_BROWSER_BEFORE_CLOSE")
    }

    fun reportWebViewForceClose(url: String?, additionalWebViewInfo: Map<String, Any?>?) {
        // Extra web view info is added only when present.
        val f = fieldsOf(Pair("GBURL", url.toString()))

        additionalWebViewInfo?.let {
            f.putAll(fieldsOf(Pair("GBWebViewInfo", it)))
        }

        reportLevel(LogLevel.WARN, this, f, "WebView", null, "NATIVE_FORCE_CLOSE")
    }

    fun reportLoggedOut(loggedOutData: GamebaseEventLoggedOutData?) {
        // Always logged at WARN, with the event data only when present.
        val f = HashMap<String, Any?>()
        if (loggedOutData != null) {
            f.putAll(fieldsOf(Pair("GBEventLoggedOutData", loggedOutData)))
        }
        reportLevel(LogLevel.WARN, this, f, "Event", null, "LOGGED_OUT")
    }

    fun reportWrongUsage(
        funcName: String?,
        errorLog: String?,
        gbException: GamebaseException? = null,
        payload: JSONObject? = null
    ) {
        // Function name and error log are always present, as "null" when missing. The payload is
        // added only when non-null.
        val f = fieldsOf(
            Pair("GBFunctionName", funcName.toString()),
            Pair("GBErrorLog", errorLog.toString())
        )

        payload?.let {
            f.putAll(fieldsOf(Pair("GBWrongUsagePayload", it)))
        }

        // Passes the fields from wrongUsageFields as the extra set, next to the call-specific
        // fields.
        reportExceptionLevelWithExtra(
            gbException,
            LogLevel.ERROR,
            wrongUsageFields(),
            this,
            f,
            "Common",
            null,
            "WRONG_USAGE"
        )
    }

    /**
     * Returns true if initialization failed again because the service may be terminated.
     * Such failures are not reported.
     */
    private fun shouldTerminateInitFailure(gbException: GamebaseException?): Boolean {
        // Success clears the flag, so the next matching failure counts as the first one again.
        if (ErrorUtils.isSuccess(gbException)) {
            removeInitFailedFlag()

            return false
        }

        // Only error code 3 can be suppressed. Any other code clears the flag and is reported.
        if (gbException!!.code != 3) {
            removeInitFailedFlag()

            return false
        }

        val cause = gbException.cause
        // A cause that is not a GamebaseException clears the flag. A null cause passes here but
        // fails the code check below.
        if (cause != null && cause !is GamebaseException) {
            removeInitFailedFlag()

            return false
        }

        val internalCause = cause as? GamebaseException
        val internalCode: Int? = internalCause?.code
        // Only these two internal cause codes count. A null cause gives a null code and is not
        // suppressed.
        if (internalCode != -4010001 && internalCode != -4010202) {
            removeInitFailedFlag()

            return false
        }

        // The first such failure only sets the flag.
        val value = PreferencesUtil.getEncryptedBoolean("init_failed_maybe_terminated_service", false)
        if (!value) {
            PreferencesUtil.putEncryptedBoolean("init_failed_maybe_terminated_service", true)
        }

        // Returns the previous value. The first matching failure returns false and is reported,
        // the second in a row returns true and is skipped, and any other outcome in between clears
        // the flag.
        return value
    }

    private fun onGamebaseCoreDataInitialize(result: GamebaseCoreDataInitializeResult) {
        // Runs first, so a suppressed failure neither resets nor advances the count condition
        // below.
        if (shouldTerminateInitFailure(result.gbException)) return

        if (ErrorUtils.isSuccess(result.gbException)) {
            resetReportCondition("reportInitFailedMultipleTimes")

            return
        }

        // Repeated init failures are counted under this key, and CountCondition decides when
        // FAILED_MULTIPLE_TIMES is sent.
        reportIfNeeded("reportInitFailedMultipleTimes", CountCondition()) {
            reportFailedMultipleTimes(result.configuration, result.gbException)
        }
    }

    private fun reportPurchase(
        iapAppKey: String,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        gbException: GamebaseException?
    ) {
        // Optional values are added only when non-null. A receipt contributes payment sequence,
        // purchase type, price and the receipt itself.
        val f = fieldsOf(Pair("GBTCIapAppKey", iapAppKey))
        itemSeq?.let {
            f.putAll(fieldsOf(Pair("GBItemSeq", itemSeq.toString())))
        }

        gamebaseProductId?.let {
            f.putAll(fieldsOf(Pair("GBGamebaseProductId", gamebaseProductId)))
        }

        payload?.let {
            f.putAll(fieldsOf(Pair("GBPurchasePayload", it)))
        }

        purchasableReceipt?.let {
            f.putAll(fieldsOf(Pair("GBPaymentSeq", it.paymentSeq)))
            f.putAll(fieldsOf(Pair("GBPurchaseType", it.purchaseType)))
            f.putAll(fieldsOf(Pair("GBPurchasableReceipt", it)))
            f.putAll(fieldsOf(Pair("GBPrice", it.price)))
        }

        taaUserLevel?.let {
            f.putAll(fieldsOf(Pair("GBTAAUserLevel", taaUserLevel.toString())))
        }

        reportPurchaseException(gbException, this, f, "PURCHASE")
    }

    override fun onFallbackDomainConnected(webSocket: WebSocket?) {
        // An empty domain string is reported when the socket is null.
        GamebaseLog.v("GamebaseInternalReport", "onFallbackDomainConnectSuccess")

        reportDomainChange(webSocket?.getUrl() ?: "")
    }

    override fun onAllDomainConnectFail(exception: GamebaseException, lastIndex: Int) {
        GamebaseLog.v("GamebaseInternalReport", "onAllDomainConnectFail")

        reportNetworkError(exception)
    }

    private fun logToLogger(logLevel: LogLevel, category: String, stabilityCode: String, customFields: Map<String, Any?>) {
        // Without a logger nothing is written, even if status and stability allow it.
        val logger = logger ?: return

        val status = initStatus.get()
        // Levels other than the five handled ones are accepted by isLoggable but never written.
        if (isLoggable(status, launchingStability, logLevel)) {
            when (logLevel) {
                LogLevel.DEBUG -> logger.debug(category, stabilityCode, customFields)
                LogLevel.INFO -> logger.info(category, stabilityCode, customFields)
                LogLevel.WARN -> logger.warn(category, stabilityCode, customFields)
                LogLevel.ERROR -> logger.error(category, stabilityCode, customFields)
                LogLevel.FATAL -> logger.fatal(category, stabilityCode, customFields)
                else -> {

                }
            }
        }
    }

    /**
     * Tracks the init thread's progress. No code path moves it back to an earlier state.
     */
    internal enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED
    }

    companion object {
        // Clears the flag stored after an init failure that may mean a terminated service.
        private fun removeInitFailedFlag() {
            PreferencesUtil.remove("init_failed_maybe_terminated_service")
        }

        private fun isInitialized(initStatus: InitStatus): Boolean {
            return initStatus == InitStatus.INITIALIZED
        }

        // True while initializing asynchronously and the time waited so far is below the limit.
        private fun isAsyncInitializingWithinLimit(initStatus: InitStatus, waitedMillis: Long, timeoutMillis: Long): Boolean {
            if (initStatus != InitStatus.ASYNC_INITIALIZING) return false

            return waitedMillis < timeoutMillis
        }

        /**
         * Returns "real" for null or empty input when the saved zone cannot be read, or when none
         * has been saved.
         */
        private fun getLastUserZoneType(userZoneType: String?): String {
            if (userZoneType.isNullOrEmpty()) {
                return try {
                    PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real") ?: "real"
                } catch (e: Exception) {
                    "real"
                }
            }
            return userZoneType
        }

        /**
         * Either the general flag or the specific-user flag is enough. Beyond that, an entry
         * passes only when its level's priority is at least the priority of the level named in the
         * stability.
         */
        private fun isLoggable(status: InitStatus, loggingStability: LaunchingStability?, logLevel: LogLevel): Boolean {
            if (status != InitStatus.INITIALIZED) {
                return false
            }
            if (loggingStability == null) {
                return false
            }
            if (!loggingStability.isUseFlag && !loggingStability.isUseFlagSpecificUser) {
                return false
            }
            return logLevel.priority() >= LogLevel.valueOf(loggingStability.logLevel).priority()
        }

        // The account password is removed before the configuration is reported.
        private fun TransferAccountRenewConfiguration?.toNormalizedJson(): JSONObject {
            var normalizedJson: JSONObject
            try {
                normalizedJson = JSONObject(this!!.toJsonString())
                normalizedJson.remove("accountPassword")
            } catch (e: Exception) {
                normalizedJson = JSONObject()
            }

            return normalizedJson
        }
    }
}
