/*
 * Creates objects from class names. An absent class, the lack of a public no-arg constructor, or a
 * failing constructor all surface as ReflectiveOperationException.
 */
package com.pridalio.android.gamebase.base.common

object ClassUtils {
    /**
     * Makes an instance of the named class through its public no-arg constructor.
     */
    @JvmStatic
    @Throws(ReflectiveOperationException::class)
    fun newInstance(className: String): Any {
        return Class.forName(className).getConstructor().newInstance()
    }
}
