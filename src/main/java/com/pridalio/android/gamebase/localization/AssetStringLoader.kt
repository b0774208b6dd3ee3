/*
 * Reads a whole file from the app's assets as UTF-8 text and returns null instead of throwing when
 * the file is missing or unreadable.
 */
package com.pridalio.android.gamebase.localization

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringLoader
import java.io.BufferedReader
import java.io.InputStreamReader

class AssetStringLoader : LocalizedStringLoader() {
    override fun load(context: Context, target: String, warnLog: Boolean): String? {
        return try {
            // The target is a path relative to the assets root; a missing file throws here, and
            // the catch below handles it.
            val inputStream = context.assets.open(target)
            val inputStreamReader = InputStreamReader(inputStream, UTF8_CHARSET)
            val text = BufferedReader(inputStreamReader).readText()
            inputStream.close()
            text
        } catch (e: Exception) {
            if (warnLog) {
                Logger.w(
                    "GamebaseStringLoader",
                    "Could not load resource file. This file does not exist or has invalid format."
                )
            }
            null
        }
    }
}
