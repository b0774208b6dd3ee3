/*
 * Loaders return the text for target, or null on failure.
 */
package com.pridalio.android.gamebase.localization

import android.content.Context

interface StringLoader {
    fun load(context: Context, target: String, warnLog: Boolean): String?
}
