package com.pridalio.android.gamebase

import android.content.Context
import android.util.Log
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.LocaleUtil
import com.pridalio.android.gamebase.base.language.GamebaseLocalizedStringContainer as BaseLocalizedStringContainer
import com.pridalio.android.gamebase.base.language.GamebaseLocalizedStrings as LocalizedStrings
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.language.LocalizedStringLoader
import com.pridalio.android.gamebase.language.LocalizedStringsResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingFailedListener
import com.pridalio.android.gamebase.localization.LocalizedStringContainer
import com.pridalio.android.gamebase.localization.StringLoaderFactory
import com.pridalio.android.gamebase.observer.LaunchingObserver
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Language관련된 helper 역할의 객체. GamebaseLaunching의 observer용 객체로,
 * Launching정보중 language정보 업데이트 감지가 필요하다면 이 객체를 observer로 등록한다.
 */
internal class GamebaseLanguage : LaunchingObserver(), LaunchingFailedListener {

    companion object {
        private const val LOG_TAG = "GamebaseLanguage"

        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"
        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"

        const val DEFAULT_LANGUAGE_CODE = "en"
    }

    // 파일로부터 초기화시에 사용한 Context
    private var applicationContext: Context? = null

    // 로컬라이징된 정보를 로딩하기 위해 사용된 loader.
    internal lateinit var gamebaseStringLoader: LocalizedStringLoader

    /**
     * 실제 LocalizedString container
     */
    internal val gamebaseLocalizedStringContainer = LocalizedStringContainer()
    val localizedStringContainer: BaseLocalizedStringContainer
        get() = gamebaseLocalizedStringContainer

    /**
     * Launching 정보로부터 받은 Default language code. 문자열 리소스 제공을 위한 언어 코드로 사용됨
     */
    var defaultLanguageCodeFromLaunching: String = DEFAULT_LANGUAGE_CODE

    /**
     * Launching 정보로부터 받은 Device language code. 설정으로부터 받아온 language와 Default language의 중간 위치의 language이다.
     */
    var deviceLanguageCodeFromLaunching: String = LocaleUtil.getLanguage()

    /**
     * 현재 설정된 표준 language코드. 이 언어에 대한 값이 없다면 device, default language code 순으로 사용된다. 만약 이 값이 설정되더라도
     *   Gamebase문자열 데이터에 보유가 된 언어가 아니라면, device language code에 맞추어 언어를 결정한다.
     */
    private var needUpdateDisplayLanguageByLaunching: Boolean = false
    /**
     * The initializer does not run the setter, so the update flag starts false until the first
     * assignment. deviceLanguageCodeFromLaunching must stay declared above this property, or it
     * would still be null here.
     */
    var displayLanguageCode: String = deviceLanguageCodeFromLaunching
        set(value) {
            // Every assignment recomputes the flag, so only the most recent display code decides
            // whether launching may replace it.
            needUpdateDisplayLanguageByLaunching = false
            // If the available languages do not contain this language, mark it so that
            // the display language is updated when launching information arrives.
            if (!gamebaseLocalizedStringContainer.hasLanguage(value)) {
                needUpdateDisplayLanguageByLaunching = true
            }

            // The code is kept even if no strings exist for it; getLocalizedStringValue then falls
            // back to the device, default and "en" codes.
            field = value
        }

    /**
     * 로컬라이징 정보를 읽어들일 때에 사용되는 기본 파일에 대한 정보. 사용자가 따로 raw파일을 넣지 않거나, asset으로의 정보를 제공하지 않을 때 사용한다.
     */
    var defaultStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by SourceInfoPairObserver(
        Pair<GamebaseStringSourceType, String>(GamebaseStringSourceType.FILE, DEFAULT_LOCALIZED_JSON_FILE_NAME), this)

    /**
     * 로컬라이징 정보를 읽어드릴 때, 주어진 key 값에 대한 정보가 없는 경우 오류로 간주하고,
     *   이슈가 되었다는 사실을 알리기 위해 report를 남긴다.
     */
    private fun <T> warnAndReport(key: T): T {
        // Reports name the public lookup method, because this helper is only reached from there.
        val functionName = "GamebaseLanguage.getLocalizedStringValue"
        val wrongUsageMessage = "The key '$key' is not exist in $USER_LOCALIZED_JSON_FILE_NAME"

        reportWrongUsage(functionName, wrongUsageMessage)

        // Returning the key lets a missing entry show its key text instead of failing.
        return key
    }

    /**
     * 이전에 로딩되었던 container 데이터를 초기화
     */
    private fun clearPreviousData() {
        gamebaseLocalizedStringContainer.clear()
    }

    /**
     * 별도 thread에서 user raw 파일, user assets, 기본 리소스 순으로 문자열 리소스를 로딩하여
     *   LocalizedStringContainer에 병합한다
     */
    private fun loadResource(context: Context, callback: () -> Unit) {
        // Loading runs off the caller's thread, so the callback also runs on this worker thread.
        // Sources are tried in order and loading stops at the first that succeeds.
        thread {
            // temporary log level 설정을 위한 현재 log level 저장
            // TODO: logLevel은 여기서 설정하는게 아니라, common쪽에서 Logger level을 raw값으로 받을 수 있게 한다.
            val previousLogLevel = Logger.getLogLevel()
            // tempLogLevel is read back rather than assumed to be VERBOSE, so the later check compares
            // against what Logger actually kept.
            Logger.setLogLevel(Log.VERBOSE)
            val tempLogLevel = Logger.getLogLevel()

            var measuringTimeMs = System.currentTimeMillis()

            var result: LocalizedStringsResult

            // 1st Step: Load from user localizedstring.json file
            val fileLoader = StringLoaderFactory.createLoader(GamebaseStringSourceType.FILE)
            result = fileLoader.loadResultFuture(context, USER_LOCALIZED_JSON_FILE_NAME, false)

            if (result.isSuccess) {
                Logger.v(LOG_TAG, "Load user raw file : ${System.currentTimeMillis() - measuringTimeMs}ms")
                Logger.d(LOG_TAG, "Loading GamebaseStrings via 'User Custom Resource(Raw)' Succeeded.")

                // The previous level is restored only if nothing changed the level during loading;
                // a change made meanwhile is kept.
                if (Logger.getLogLevel() == tempLogLevel) {
                    // 원복: Temporary하게 적용했던 log level을 원래 값 그대로 복원 (log level 상승 변경된 것 아닐 경우만)
                    Logger.setLogLevel(previousLogLevel)
                }

                // The successful loader replaces the default one, so gamebaseStringLoader reflects
                // the source actually used.
                gamebaseStringLoader = fileLoader
                // This merges into a container that initialize cleared just before. Without that
                // clear, strings from an earlier load would remain.
                gamebaseLocalizedStringContainer.mergeContainer(result.container)

                callback()
                return@thread
            }

            Logger.v(LOG_TAG, "Checking user raw file : ${System.currentTimeMillis() - measuringTimeMs}ms")

            // ===========================================================================================

            // Record current time for measuring Step2
            measuringTimeMs = System.currentTimeMillis()

            // 2nd Step: Load from user 'Gamebase/localizedstring.json' assets (for Unity)
            val assetLoader = StringLoaderFactory.createLoader(GamebaseStringSourceType.ASSET)
            result = assetLoader.loadResultFuture(context, UNITY_LOCALIZED_JSON_ASSET_PATH, false)

            if (result.isSuccess) {
                Logger.v(LOG_TAG, "Load user assets : ${System.currentTimeMillis() - measuringTimeMs}ms")
                Logger.d(LOG_TAG, "Loading GamebaseStrings via 'User Custom Assets' Succeeded.")

                if (Logger.getLogLevel() == tempLogLevel) {
                    // 원복: Temporary하게 적용했던 log level을 원래 값 그대로 복원 (log level 상승 변경된 것 아닐 경우만)
                    Logger.setLogLevel(previousLogLevel)
                }

                gamebaseStringLoader = assetLoader
                gamebaseLocalizedStringContainer.mergeContainer(result.container)

                callback()
                return@thread
            }

            Logger.v(LOG_TAG, "Checking user resource : ${System.currentTimeMillis() - measuringTimeMs}ms")

            // ===========================================================================================

            // Record current time for measuring Step3
            measuringTimeMs = System.currentTimeMillis()

            // 3rd Step: Load from default resources.
            result = gamebaseStringLoader.loadResultFuture(context, defaultStringSourceInfoPair.second, true)
            // On failure the container stays empty, but the callback still runs, so every lookup
            // returns its key.
            if (result.isSuccess) {
                Logger.d(LOG_TAG, "Loading GamebaseStrings via ${defaultStringSourceInfoPair.first} Success.")
                gamebaseLocalizedStringContainer.mergeContainer(result.container)
            } else {
                Logger.w(LOG_TAG, """
                    Loading GamebaseStrings via ${defaultStringSourceInfoPair.first}
                    Failed: ${result.exception}
                    """)
            }

            Logger.v(LOG_TAG, "Load default resource : ${System.currentTimeMillis() - measuringTimeMs}ms")

            if (Logger.getLogLevel() == tempLogLevel) {
                // 원복: Temporary하게 적용했던 log level을 원래 값 그대로 복원 (log level 상승 변경된 것 아닐 경우만)
                Logger.setLogLevel(previousLogLevel)
            }

            callback()
        }

    }

    // launching으로부터 받은 language 설정으로 default/device language code를 갱신하고,
    //   필요한 경우 display language code도 갱신한다.
    private fun updateLanguageSettingsByLaunching(newDefaultLanguage: String?, newDeviceLanguage: String?) {
        // A null or empty default code keeps the previous default, initially "en".
        if (newDefaultLanguage.isNullOrEmpty()) {
            Logger.w(LOG_TAG, "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")

            reportWrongUsage("GamebaseLanguage.onLaunchingInfoUpdate", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
        } else {
            Logger.v(LOG_TAG, "Default language code is updated to '$newDefaultLanguage' from '$defaultLanguageCodeFromLaunching'.")

            defaultLanguageCodeFromLaunching = newDefaultLanguage
        }

        // A null or blank device code keeps the previous value, initially the device locale's
        // language.
        if (newDeviceLanguage.isNullOrBlank()) {
            Logger.w(LOG_TAG, "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")

            reportWrongUsage("GamebaseLanguage.onLaunchingInfoUpdate", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
        } else {
            Logger.v(LOG_TAG, "Device language code is updated to '$newDeviceLanguage' from '$deviceLanguageCodeFromLaunching'.")

            deviceLanguageCodeFromLaunching = newDeviceLanguage
        }

        // This is true only when the last display code set had no loaded strings. A display code
        // that was found is never overridden by launching.
        if (needUpdateDisplayLanguageByLaunching) {
            // The data contained in the current gamebaseLocalizedStringContainer
            //   is checked to see if there is the device language from launching.
            if (gamebaseLocalizedStringContainer.hasLanguage(deviceLanguageCodeFromLaunching)) {
                // This is logged before the assignment so the message shows the old code.
                Logger.v(LOG_TAG, "Display language code is updated to '$deviceLanguageCodeFromLaunching' from '$displayLanguageCode'.")
                // Going through the setter clears the flag, because hasLanguage was just true.
                // Later launching updates therefore leave this code alone.
                displayLanguageCode = deviceLanguageCodeFromLaunching
            } else {
                Logger.v(LOG_TAG, "Display language code is not updated to '$deviceLanguageCodeFromLaunching' because Gamebase doesn't have languageCode($deviceLanguageCodeFromLaunching).")
            }
        }
    }

    /**
     * 실제 데이터에 대하여 키 값에 대한 실제 값을 조회한다. 입력한 키에 해당하는 값을 얻을 때는 display language 정보를 먼저 참고하지만,
     *   값이 없는 경우 device language, default language, en 순으로 언어코드에 대한 정보를
     *   탐색한다.
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        val gamebaseStringValueMap = gamebaseLocalizedStringContainer.getValuesForKey(localizedStringKey)
        // Locale.ROOT keeps lowercasing independent of the device locale. The container lowercases
        // the codes it stores in the same way, so strings loaded under "zh-CN" are found as
        // "zh-cn".
        val displayLanguageCodeForKey = displayLanguageCode.lowercase(Locale.ROOT)
        val deviceLanguageCodeForKey = deviceLanguageCodeFromLaunching.lowercase(Locale.ROOT)
        val defaultLanguageCodeForKey = defaultLanguageCodeFromLaunching.lowercase(Locale.ROOT)
        val generalLanguageCodeForKey = DEFAULT_LANGUAGE_CODE.lowercase(Locale.ROOT)

        // With display "ko", device "ja" and default "en", the lookup tries ko, ja, en, en, and
        // finally returns the key itself.
        return gamebaseStringValueMap[displayLanguageCodeForKey]
            ?: gamebaseStringValueMap[deviceLanguageCodeForKey]
            ?: gamebaseStringValueMap[defaultLanguageCodeForKey]
            ?: gamebaseStringValueMap[generalLanguageCodeForKey]
            ?: warnAndReport(localizedStringKey)
    }


    /**
     * 주어진 language code에 해당하는 LocalizedStrings를 반환한다.
     */
    fun getLocalizedStrings(
        languageCode: String = displayLanguageCode
    ): LocalizedStrings {
        // The default argument is read at call time, so it follows the current display code.
        return gamebaseLocalizedStringContainer.getLocalizedStrings(languageCode)
    }

    /**
     * 리소스를 로딩한 뒤 display language code를 설정하고 callback을 호출한다.
     */
    fun initialize(context: Context, displayLanguageCode: String = defaultLanguageCodeFromLaunching, callback: (() -> Unit)?) {
        // Context 정보 저장
        applicationContext = context

        // 기본 데이터 소스 설정에 따른 loader 생성
        gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(defaultStringSourceInfoPair)

        // 이전에 로딩 되었던 모든 데이터에 대하여 초기화
        clearPreviousData()

        // 리소스를 읽어오도록 요청하고
        //   로딩이 끝나면 원하는 언어를 설정해 놓은 다음
        //   callback을 호출한다.
        loadResource(context) {
            // The parameter shadows the property, so this. is needed. It is assigned only after
            // loading, so hasLanguage sees the loaded strings.
            this.displayLanguageCode = displayLanguageCode

            callback?.invoke()
        }
    }

    /**
     * This overload lets callers pass context and callback positionally; the default code is read
     * at call time.
     */
    fun initialize(context: Context, callback: (() -> Unit)?) {
        initialize(context, defaultLanguageCodeFromLaunching, callback)
    }

    /**
     * A failed launching may still carry language codes. When none can be taken from the
     * exception, the settings stay unchanged.
     */
    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        LanguageByLaunching.fromGamebaseException(gbException)?.let {
            updateLanguageSettingsByLaunching(it.defaultLanguage, it.deviceLanguage)
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(launchingInfo.defaultLanguageCodeFromLaunching, launchingInfo.deviceLanguageCodeFromLaunching)
    }
}
