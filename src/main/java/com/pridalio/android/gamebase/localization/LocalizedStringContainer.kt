/*
 * Holds localized string tables keyed by lowercase language code and fills them from JSON, plain
 * maps, single tables or other containers. The put methods and lookups lowercase codes with
 * Locale.ROOT, so "EN" and "en" reach one entry. getLocalizedStringsMap exposes the live backing
 * map, and clear and mergeContainer act on it directly.
 */
package com.pridalio.android.gamebase.localization

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.language.GamebaseLocalizedStringContainer
import com.pridalio.android.gamebase.base.log.Logger
import java.util.Locale

class LocalizedStringContainer : GamebaseLocalizedStringContainer {
    private val localizedStringsByLanguage = mutableMapOf<String, LocalizedStrings>()

    override fun getLocalizedStringsMap(): MutableMap<String, LocalizedStrings> = localizedStringsByLanguage

    override fun getLanguageCodes(): List<String> = getLocalizedStringsMap().keys.toList()

    override fun getLocalizedStrings(languageCode: String): LocalizedStrings {
        return getOrCreateLocalizedStrings(languageCode.lowercase(Locale.ROOT))
    }

    override fun getOrCreateLocalizedStrings(languageCode: String): LocalizedStrings {
        // When the language is absent, the new empty table is returned but not stored, so
        // hasLanguage stays false and its getValue returns PLACEHOLDER for every key.
        return getLocalizedStringsMap()[languageCode.lowercase(Locale.ROOT)] ?: LocalizedStrings(
            languageCode.lowercase(Locale.ROOT), mutableMapOf()
        )
    }

    // Collects the value of the key per language, skipping languages that only have the default value.
    override fun getValuesForKey(localizedStringKey: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        getLocalizedStringsMap().forEach { (languageCode, localizedStrings) ->
            if (localizedStrings.getValue(localizedStringKey) != localizedStrings.defaultLocalizedStringValue) {
                result[languageCode] = localizedStrings.getValue(localizedStringKey)
            }
        }
        return result
    }

    fun clear() {
        getLocalizedStringsMap().clear()
    }

    fun mergeContainer(gamebaseLocalizedStringContainer: LocalizedStringContainer) {
        // Entries with the same code are replaced whole, not merged key by key, and both
        // containers then share those LocalizedStrings objects.
        getLocalizedStringsMap().putAll(gamebaseLocalizedStringContainer.getLocalizedStringsMap())
    }

    fun putLocalizedStrings(languageCode: String, localizedStringsMap: Map<String, String>, defaultLocalizedStringValue: String = PLACEHOLDER) {
        localizedStringsByLanguage[languageCode.lowercase(Locale.ROOT)] = LocalizedStrings(
            languageCode.lowercase(Locale.ROOT), localizedStringsMap, defaultLocalizedStringValue
        )
    }

    fun putStrings(gamebaseLocalizedStrings: LocalizedStrings) {
        putLocalizedStrings(
            gamebaseLocalizedStrings.languageCode.lowercase(Locale.ROOT),
            gamebaseLocalizedStrings.localizedStringsMap,
            gamebaseLocalizedStrings.defaultLocalizedStringValue
        )
    }

    fun putAllFromMap(localizedStringsMap: Map<String, Map<String, String>>) {
        localizedStringsMap.forEach {
            // Tables added here always use PLACEHOLDER as their default, and a code that
            // lowercases to an existing one overwrites that entry.
            localizedStringsByLanguage[it.key.lowercase(Locale.ROOT)] =
                LocalizedStrings(it.key.lowercase(Locale.ROOT), it.value)
        }
    }

    fun hasLanguage(languageCode: String): Boolean {
        return localizedStringsByLanguage[languageCode.lowercase(Locale.ROOT)] != null
    }

    fun loadFromJson(localizedRawStrings: String) {
        // Expects a JSON object mapping each language code to an object of key-to-string pairs. If
        // parsing fails, an error is logged and nothing is added. Otherwise each parsed language
        // replaces its existing table.
        val map = try {
            JsonUtil.fromJson(
                localizedRawStrings, MutableMap::class.java
            ) as MutableMap<String, Map<String, String>>
        } catch (e: Exception) {
            Logger.e(
                "GamebaseLocalizedStringContainer",
                "Could not load resource file. This file does not exist or has invalid format."
            )
            mutableMapOf()
        }
        putAllFromMap(map)
    }

    companion object
}
