/*
 * Stores string tables keyed by language code, readable one language at a time or one key across
 * all languages.
 */
package com.pridalio.android.gamebase.base.language

/**
 * The SDK's localized strings, one set per language code.
 */
interface GamebaseLocalizedStringContainer {
    fun getLocalizedStringsMap(): Map<String, GamebaseLocalizedStrings>

    fun getLanguageCodes(): List<String>

    fun getLocalizedStrings(languageCode: String): GamebaseLocalizedStrings

    fun getOrCreateLocalizedStrings(languageCode: String): GamebaseLocalizedStrings

    /**
     * The value of one key in every language that has it, by language code.
     */
    fun getValuesForKey(localizedStringKey: String): Map<String, String>
}
