/*
 * Rebuilds the two language codes from the raw reply text that a launching error keeps, so they
 * can still be read after launching failed.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The language codes that a failed launching reply still carries
 * ('launching.app.language' of the server's reply, kept in the error's "response" extra).
 */
class LanguageByLaunching(val defaultLanguage: String?, val deviceLanguage: String?) {
    companion object {
        @JvmStatic
        fun fromGamebaseException(exception: GamebaseException): LanguageByLaunching? {
            // Without a "response" extra the result is null, not an object holding two null codes.
            val response = exception.getExtraString("response") ?: return null
            return try {
                val language = JSONObject(response).getJSONObject("launching")
                    .getJSONObject("app").getJSONObject("language")
                // optString gives an empty string for a missing key, and ifEmpty turns that into
                // null, so absent and blank codes both read as null.
                LanguageByLaunching(
                    language.optString("defaultLanguage").ifEmpty { null },
                    language.optString("deviceLanguage").ifEmpty { null })
            } catch (e: Exception) {
                null
            }
        }
    }
}
