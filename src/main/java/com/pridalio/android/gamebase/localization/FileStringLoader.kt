/*
 * Reads a raw resource as UTF-8 text, finding it by name after stripping the extension, and
 * returns null on any failure.
 */
package com.pridalio.android.gamebase.localization

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringLoader
import java.io.BufferedReader
import java.io.InputStreamReader

class FileStringLoader : LocalizedStringLoader() {
    override fun load(context: Context, target: String, warnLog: Boolean): String? {
        var target = target
        // Raw resources are looked up by name without the file extension.
        if (target.lastIndexOf(".") >= 0) {
            // Only the last extension is removed, so "strings.json" becomes "strings".
            target = target.substring(0, target.lastIndexOf("."))
        }
        return try {
            val resources = context.resources
            // getIdentifier returns 0 when no raw resource has that name, and openRawResource(0)
            // then throws Resources.NotFoundException, so an unknown name ends as an optional
            // warning and null.
            val inputStream = resources.openRawResource(
                resources.getIdentifier(
                    target, "raw", context.packageName
                )
            )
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

    companion object
}
