/*
 * Treats the target itself as the already loaded text and returns it unchanged.
 */
package com.pridalio.android.gamebase.localization

import android.content.Context
import com.pridalio.android.gamebase.language.LocalizedStringLoader

object RawStringLoader : LocalizedStringLoader() {
    override fun load(context: Context, target: String, warnLog: Boolean): String? {
        return target
    }
}
