/*
 * Wraps a push module chosen at runtime, sends token registration, push queries and
 * notification-status checks through it, and reports registration outcomes to listeners. The
 * constructor only stores the activity, the requested push type and the init settings. initialize
 * must run first: it picks the requested type if its module class is on the classpath, otherwise
 * the first available one, and builds the adapter through PushProvider. Every public push call
 * first runs checkPushReady, and each branch of registerPush ends in finishRegisterPush, which
 * calls the caller's callback and then every PushEventListener in the shared listener set.
 */
package com.pridalio.android.gamebase.toastpush

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.sendInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.error.ErrorUtils
import com.pridalio.android.gamebase.base.error.ToastPushException
import com.pridalio.android.gamebase.base.common.PermissionHelper
import com.pridalio.android.gamebase.base.common.ReflectionUtils
import com.pridalio.android.gamebase.base.common.Result
import com.pridalio.android.gamebase.base.common.TextUtilsKt as TextUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.listener.PushEventListener
import com.pridalio.android.gamebase.listener.PushListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.LaunchingObserver
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Gamebase Toast Push class
 *
 */
@Suppress("unused")
class GamebaseToastPush(
    // Gamebase에서 사용할 Activity 객체
    private val activity: Activity,
    // 사용할 푸시 종류 지정
    pushTypeByConfiguration: String,
    // 푸시 초기화에 필요한 정보를 담은 설정 객체
    private val initSettings: GamebaseToastPushInitSettings
) : LaunchingObserver() {

    /**
     * Null until initialize builds an adapter, and reset to null when building or initializing it
     * throws; checkPushReady turns a null here into error code 10.
     */
    private var pushable: GamebaseToastPushable? = null
    private val pushType: String = pushTypeByConfiguration
    /**
     * A copy-on-write set ignores duplicate listeners and lets notifyListeners iterate while other
     * threads add or remove entries.
     */
    private val listeners = CopyOnWriteArraySet<PushListener>()

    /**
     * Push SDK를 초기화합니다.
     * 초기화에 필요한 [GamebaseToastPushInitSettings] 개체는 생성자로 전달받습니다.
     *
     */
    fun initialize(): GamebaseException? {
        Logger.d(TAG, "GamebaseToastPush.init($initSettings)")
        // Example: if the requested type is not in an available list of [A, B], A is used; with an
        // empty list the value is null. Each getAvailablePushTypes call repeats the reflection
        // scan.
        val selectedPushType = if (isSupportedPushType(pushType)) {
            pushType
        } else if (getAvailablePushTypes().isNotEmpty()) {
            getAvailablePushTypes()[0]
        } else {
            null
        }

        try {
            // If no push module is present, selectedPushType is null and the !! throws; the
            // catches below absorb it, pushable stays null and initialize returns null. If
            // initialize itself throws, pushable is cleared so the push calls fail as not ready.
            pushable = PushProvider.newToastPushable(selectedPushType!!)
            // If the adapter's initialize returns an exception without throwing, that exception is
            // passed back and pushable stays set.
            return pushable?.initialize(activity, initSettings)
        } catch (e: RuntimeException) {
            // The NullPointerException from the !! on a null selectedPushType is a
            // RuntimeException and is caught here.
            Logger.v(TAG, "This is not error : ${e.message}")
        } catch (e: ToastPushException) {
            Logger.v(TAG, "This is not error : ${e.message}")
        } catch (e: Exception) {
            Logger.v(TAG, "This is not error : ${e.message}")
        }
        // Reached only after one of the catches above, so a throwing initialization leaves no
        // adapter behind.
        pushable = null
        return null
    }

    /**
     * Removes every listener, so later registerPush outcomes reach only the per-call callback.
     */
    fun clearListeners() {
        listeners.clear()
    }

    /**
     * apk에 포함된 Push 모듈 목록을 반환합니다.
     *
     * @return push 모듈 목록
     */
    private fun getAvailablePushTypes(): List<String> {
        val pushTypes: MutableList<String> = ArrayList<String>()

        // Collects the string values declared in PushProvider.Type; each one is a candidate module
        // to probe.
        val types = ReflectionUtils.getStringsInClass(PushProvider.Type::class.java.name, true)

        for (type in types) {
            try {
                // lowercase
                val lower = type.lowercase()
                // 해당 푸시 모듈 클래스가 apk에 포함되어 있는지 확인합니다.
                Class.forName("com.pridalio.android.gamebase.push." + lower + ".Push" + TextUtils.capitalize(lower))
                // The type is stored in its declared case, so isSupportedPushType's exact
                // contains() needs pushType in that same case.
                pushTypes.add(type)
            } catch (e: ClassNotFoundException) {
                // 포함되지 않은 모듈은 목록에서 제외합니다.
            }
        }

        return pushTypes
    }

    private fun hasUserId(): Boolean {
        val userID = Gamebase.getUserID()
        // Null, empty and whitespace-only IDs all count as no user, which checkPushReady reports
        // as code 2.
        return !userID.isNullOrBlank()
    }

    /**
     * 현재 알림 수신 여부를 조회합니다.
     *
     * @param inContext 조회에 사용할 Context
     * @param callback 알림 수신 여부가 반환되는 인터페이스 (실패 시 false 와 에러)
     */
    fun queryNotificationEnabled(inContext: Context, callback: GamebaseDataCallback<Boolean>) {
        // Success passes the status with no error; failure passes false together with the error.
        val result = getNotificationStatus(inContext)
        if (result is Result.Success) {
            callback.onCallback(result.value, null)
        } else if (result is Result.Failure) {
            callback.onCallback(false, result.value)
        }
    }

    /**
     * Folds a status error into false, so registerPush treats a failed lookup the same as disabled
     * notifications.
     */
    private fun areNotificationsEnabled(context: Context): Boolean {
        return when (val result = getNotificationStatus(context)) {
            is Result.Success -> result.value
            is Result.Failure -> false
        }
    }

    private fun getNotificationStatus(inContext: Context): Result<GamebaseException, Boolean> {
        var context = inContext
        // An Activity is swapped for its application context; any other Context is used as given.
        if (context is Activity) {
            context = context.applicationContext
        }

        return try {
            // On API 26 and later, the app-level switch must be on and no channel may have
            // IMPORTANCE_NONE. Example: three channels with one blocked gives false, and no
            // channels at all gives true.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                if (manager.areNotificationsEnabled()) {
                    val notificationChannels = manager.getNotificationChannels()
                    for (notificationChannel in notificationChannels) {
                        if (notificationChannel.importance == NotificationManager.IMPORTANCE_NONE) {
                            // This return leaves the whole function from inside the loop, skipping
                            // the success(true) below.
                            return Result.success(false)
                        }
                    }
                    Result.success(true)
                } else {
                    Result.success(false)
                }
            } else {
                // Before API 26 there are no channels, so only the app-level setting is checked.
                Result.success(
                    NotificationManagerCompat.from(
                        context
                    ).areNotificationsEnabled()
                )
            }
        } catch (e: Exception) {
            // Any exception from the lookup becomes a failure with code 5999 in this class's
            // domain, with the exception kept as the cause.
            Result.failure(
                GamebaseError.newError(
                    DOMAIN,
                    5999,
                    e
                )
            )
        }
    }

    /**
     * 이 Gamebase 인스턴스에 대한 푸시 이벤트가 발생할 때 호출되는 콜백을 지정합니다.
     *
     * @param listener 푸시 이벤트 리스너
     */
    fun addListener(listener: PushListener) {
        listeners.add(listener)
    }

    /**
     * 이 Gamebase 인스턴스에 대한 푸시 이벤트가 발생할 때 호출되는 콜백을 삭제합니다.
     *
     * @param listener 푸시 이벤트 리스너
     */
    fun removeListener(listener: PushListener) {
        listeners.remove(listener)
    }

    /**
     * 전달받은 pushType 이 apk 에서 지원되는 방식인지 확인합니다.
     *
     * @param pushType 확인할 푸시 종류
     * @return 지원 여부
     */
    private fun isSupportedPushType(pushType: String): Boolean {
        // Runs a fresh reflection scan on every call.
        return getAvailablePushTypes().contains(pushType)
    }

    /**
     * 이 Gamebase 인스턴스를 통해 푸시 토큰 등록을 요청합니다. 완료되면 콜백을 호출합니다.
     *
     *
     * ## Android 13 (API 33) 대응
     *
     * 토큰 등록 후 알림이 허용되지 않은 상태라면,
     * [PushConfiguration.requestNotificationPermission] 옵션을 true 로 설정한 경우에 한해
     * [android.Manifest.permission.POST_NOTIFICATIONS] 권한을 요청합니다.
     *
     * @param activity  푸시 등록/해제에 사용할 액티비티
     * @param pushConfiguration 푸시 등록/해제 관련 설정을 담은 객체
     * @param notificationOptions 알림 옵션
     * @param callback 요청 완료/에러가 반환되는 인터페이스
     */
    fun registerPush(
        activity: Activity,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        callback: GamebaseCallback?
    ) {
        Logger.d(TAG, "registerPush($pushConfiguration)")

        // A not-ready state still goes through finishRegisterPush, so listeners hear the error as
        // well as the callback.
        val notReadyError = checkPushReady()
        if (ErrorUtils.isError(notReadyError)) {
            finishRegisterPush(callback, activity, this, pushConfiguration, notificationOptions, notReadyError)
            return
        }

        // The lambda receives the adapter's registration result as e, which is null or a success
        // on success.
        pushable?.registerToken(activity, pushConfiguration, notificationOptions) { e ->
            if (pushConfiguration.pushEnabled &&
                ErrorUtils.isSuccess(e)
            ) {
                // The channel is created only when pushes are enabled and registration succeeded,
                // and before the status check, which inspects channel importance.
                pushable?.createNotificationChannel(activity.applicationContext)

                // 알림 수신 여부는 매번 현재 상태를 조회합니다.
                if (areNotificationsEnabled(activity.applicationContext)) {
                    finishRegisterPush(callback, activity, this, pushConfiguration, notificationOptions, e)
                    // Leaves only this callback, not registerPush.
                    return@registerToken
                }

                // 런타임 권한 요청은 Android 13 이상에서만 가능합니다.
                if (pushConfiguration.requestNotificationPermission &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ) {
                    // The permission request is asynchronous, and the outcome arrives through one
                    // of the two overrides below.
                    PermissionHelper.requestPermissions(
                        activity,
                        listOf(Manifest.permission.POST_NOTIFICATIONS),
                        object : PermissionHelper.PermissionResultCallback {
                            override fun onGranted() {
                                // Granting the permission does not unblock a channel set to
                                // IMPORTANCE_NONE or turn on the app switch, so the status is read
                                // again before reporting success.
                                if (areNotificationsEnabled(activity.applicationContext)) {
                                    finishRegisterPush(
                                        callback,
                                        activity,
                                        this@GamebaseToastPush,
                                        pushConfiguration,
                                        notificationOptions,
                                        null
                                    )
                                } else {
                                    // Code 5 is the same not-allowed error used when no request
                                    // can be made, with the permission name appended.
                                    val permissionError = GamebaseError.newErrorWithAppendMessage(
                                        DOMAIN,
                                        5,
                                        "Request '${Manifest.permission.POST_NOTIFICATIONS}' DENIED!"
                                    )
                                    finishRegisterPush(
                                        callback,
                                        activity,
                                        this@GamebaseToastPush,
                                        pushConfiguration,
                                        notificationOptions, permissionError
                                    )
                                }
                            }

                            override fun onDenied(permissionException: GamebaseException?) {
                                // Passes the helper's exception through as the registration
                                // result.
                                finishRegisterPush(
                                    callback,
                                    activity,
                                    this@GamebaseToastPush,
                                    pushConfiguration,
                                    notificationOptions,
                                    permissionException
                                )
                            }
                        }
                    )
                } else {
                    // 권한을 요청할 수 없거나 요청하지 않는 경우 알림 비허용 에러를 반환합니다.
                    finishRegisterPush(
                        callback,
                        activity,
                        this@GamebaseToastPush,
                        pushConfiguration,
                        notificationOptions,
                        GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            5,
                            "areNotificationsEnabled : false"
                        )
                    )
                }
            } else {
                // Covers a failed registration, and also a successful one with pushEnabled false,
                // which skips channel creation and the permission check.
                finishRegisterPush(callback, activity, this, pushConfiguration, notificationOptions, e)
            }
        }
    }

    /**
     * push is the instance whose init settings and listeners get the result; every call here
     * passes the current instance.
     */
    private fun finishRegisterPush(
        callback: GamebaseCallback?,
        activity: Activity,
        push: GamebaseToastPush,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        // The callback may be null; it runs before the rationale logging and before the listeners.
        if (callback != null) {
            callback.onCallback(gbException)
        }

        // 알림 권한 요청 근거 표시 여부를 로그로 남깁니다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val shouldShowRationale =
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                Logger.d(TAG, "shouldShowRequestPermissionRationale : $shouldShowRationale")
            } catch (exception: Exception) {
                sendInternalReport(
                    "GamebaseToastPush.registerPush.finish",
                    "Exception from Activity.shouldShowRequestPermissionRationale(android.permission.POST_NOTIFICATIONS)",
                    GamebaseException(DOMAIN, -1, exception)
                )
            }
        }

        // Listeners get the same exception the callback got, along with this instance's init
        // settings.
        push.notifyListeners(push.initSettings, pushConfiguration, notificationOptions, gbException)
    }

    /**
     * 이 Gamebase 인스턴스를 통해 푸시 정보를 조회합니다.
     *
     * @param activity Gamebase 인스턴스에서 사용할 액티비티
     * @param callback 푸시 정보가 반환되는 인터페이스
     */
    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        Logger.d(TAG, "queryPush()")
        val notReadyError = checkPushReady()
        if (ErrorUtils.isError(notReadyError)) {
            // When not ready, the adapter is never called and the callback receives null data with
            // the readiness error.
            callback.onCallback(null, notReadyError)
        } else {
            pushable?.queryPush(activity) { pushConfiguration, exception ->
                callback.onCallback(pushConfiguration, exception)
            }
        }
    }

    fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
        Logger.d(TAG, "queryTokenInfo()")
        val notReadyError = checkPushReady()
        if (ErrorUtils.isError(notReadyError)) {
            callback.onCallback(null, notReadyError)
        } else {
            pushable?.queryTokenInfo(activity) { tokenInfo, exception ->
                callback.onCallback(tokenInfo, exception)
            }
        }
    }

    /**
     * Returns null both when push is not ready and when the adapter yields null, so callers cannot
     * tell these cases apart.
     */
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions? {
        Logger.d(TAG, "getNotificationOptions()")
        val notReadyError = checkPushReady()
        if (ErrorUtils.isError(notReadyError)) {
            return null
        }

        return pushable?.getNotificationOptions(context)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // 런칭 정보 갱신 시 처리할 내용이 없습니다.
    }

    /**
     * The checks run in a fixed order and the first failure wins. Example: with Gamebase
     * initialized and an adapter present but a blank user ID, the result is code 2. With Gamebase
     * not initialized, the result is code 1 whatever the other two conditions are.
     */
    private fun checkPushReady(): GamebaseException? {
        if (Gamebase.isInitialized().not()) {
            return GamebaseError.newError(DOMAIN, 1)
        }

        if (pushable == null) {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                10,
                "Push adapter is not exist"
            )
        }

        if (hasUserId().not()) {
            return GamebaseError.newError(DOMAIN, 2)
        }

        return null
    }

    private fun notifyListeners(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        // Only PushEventListener entries receive results; other PushListener entries in the set
        // are skipped here.
        val pushEventListeners = listeners.filterIsInstance<PushEventListener>()
        for (pushEventListener in pushEventListeners) {
            pushEventListener.onPushResult(initSettings, pushConfiguration, notificationOptions, gbException)
        }
    }

    companion object {
        private const val TAG = "GamebaseToastPush"
        /**
         * Used as the error domain for every error built in this class.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
    }
}
