/*
 * Holds one language's key-to-string table; getValue falls back to defaultLocalizedStringValue for
 * absent keys, so a lookup never returns null, and with the PLACEHOLDER default a missing key
 * gives "-".
 */
package com.pridalio.android.gamebase.localization

import com.pridalio.android.gamebase.base.language.GamebaseLocalizedStrings

class LocalizedStrings(
    val languageCode: String,
    val localizedStringsMap: Map<String, String>,
    val defaultLocalizedStringValue: String = PLACEHOLDER
) : GamebaseLocalizedStrings {

    override fun getKeys(): List<String> = localizedStringsMap.keys.toList()

    override fun getValue(localizedStringKey: String): String =
        localizedStringsMap[localizedStringKey] ?: defaultLocalizedStringValue
}
