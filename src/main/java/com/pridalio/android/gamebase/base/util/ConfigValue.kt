/*
 * The one subclass carries the key going in and the value coming out.
 */
package com.pridalio.android.gamebase.base.util

/**
 * A value of the app's configuration. Asked for by key (StringValue(key)), answered with the
 * value read (StringValue(value)).
 */
sealed class ConfigValue {
    data class StringValue(val value: String) : ConfigValue()
}
