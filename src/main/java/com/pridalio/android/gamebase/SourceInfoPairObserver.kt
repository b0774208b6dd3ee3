/*
 * Keeps a GamebaseLanguage's string loader in step with its default source pair: each assignment
 * of the delegated property builds a new loader from the new pair and stores it.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.localization.StringLoaderFactory
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class SourceInfoPairObserver(initialValue: Pair<GamebaseStringSourceType, String>, val language: GamebaseLanguage)
    : ObservableProperty<Pair<GamebaseStringSourceType, String>>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Pair<GamebaseStringSourceType, String>, newValue: Pair<GamebaseStringSourceType, String>) {
        // The initial value never passes through afterChange, so initialize must create the first
        // loader itself.
        language.gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(newValue)
    }
}
