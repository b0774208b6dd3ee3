/*
 * Maps string keys to text for one language; getKeys lists those keys.
 */
package com.pridalio.android.gamebase.base.language

/**
 * The localized strings of one language.
 */
interface GamebaseLocalizedStrings {
    fun getKeys(): List<String>

    fun getValue(localizedStringKey: String): String
}
