package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reporter.ReporterRule

/**
 * The ms constants below build on each other: MILLIS_PER_DAY = 1000 * 60 * 60 * 24 = 86,400,000
 * ms.
 */
internal const val RETRY_FACTOR = 2.0

internal const val MILLIS_PER_MILLISECOND = 1L
internal const val MILLIS_PER_SECOND = MILLIS_PER_MILLISECOND * 1000
internal const val MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60
internal const val MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60
internal const val MILLIS_PER_DAY = MILLIS_PER_HOUR * 24

internal const val MAX_RETRY_COUNT = 3
internal const val MAX_DUPLICATE_CHECK_COUNT = 5

/**
 * 파라미터 정보를 통해 로그 전송 동일 여부를 확인한다.<br/>
 * 동일한 정보의 요청인 경우 요청을 수행하지 않는다.<br/>
 * 새로운 요청인 경우에는 새로운 요청에 대한 정보를 저장한다.<br/>
 *
 * @param key 로그 및 명령어
 * @param rule 리포터 규칙
 * @param command 동일하지 않을 경우 수행할 명령
 */
internal fun reportIfNeeded(key: String, rule: ReporterRule, command: () -> Unit) {
    // The prefixed key keeps one stored record per command string. resetReportCondition derives
    // the same key.
    val duplicationCheckKey = duplicationCheckKey(key)
    val containerInfo = loadEncryptedPref(duplicationCheckKey)
    ReporterRule.executeIfNotDuplicated(
        rule,
        System.currentTimeMillis(),
        ReportedInfoContainer.from(containerInfo),
        { reportedInfo -> PreferencesUtil.putEncryptedString(duplicationCheckKey, reportedInfo.toJsonString()) },
        getRemovePreferenceFunc(duplicationCheckKey),
        command
    )
}

private fun loadEncryptedPref(key: String): String? {
    // Presence is checked first, so an absent key yields null without calling the encrypted read.
    return if (!PreferencesUtil.contains(key)) null else PreferencesUtil.getEncryptedString(key, null)
}

private fun getRemovePreferenceFunc(key: String): () -> Unit {
    return {
        PreferencesUtil.remove(key)
    }
}

internal fun resetReportCondition(key: String) {
    val preferenceKey = duplicationCheckKey(key)
    // Removes the record stored by reportIfNeeded for the same key.
    getRemovePreferenceFunc(preferenceKey).invoke()
}

private fun duplicationCheckKey(cmd: String): String {
    // For example, "abc" becomes "gamebase.internal.report.duplication.checker.abc".
    return "gamebase.internal.report.duplication.checker.$cmd"
}
