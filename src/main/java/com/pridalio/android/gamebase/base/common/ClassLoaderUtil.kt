/*
 * Resolves and initializes a class by name; if the class is absent, this surfaces as
 * ClassNotFoundException.
 */
package com.pridalio.android.gamebase.base.common

/**
 * Loads an optional module's class by name (an IdP adapter, for one).
 */
object ClassLoaderUtil {
    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun loadClass(className: String): Class<*> = Class.forName(className)
}
