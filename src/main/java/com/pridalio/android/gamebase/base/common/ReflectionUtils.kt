/*
 * Reads the String constants of a named class through reflection.
 */
package com.pridalio.android.gamebase.base.common

import java.lang.reflect.Modifier

object ReflectionUtils {
    /**
     * The values of the named class's String constants, in declaration order as the JVM gives it;
     * with staticOnly, instance fields are left out.
     */
    @JvmStatic
    fun getStringsInClass(className: String, staticOnly: Boolean): Iterable<String> {
        // forName initializes the class, so static values are set. setAccessible lets private
        // fields be read, and mapNotNull drops fields that hold null.
        return Class.forName(className).declaredFields
            .filter { it.type == String::class.java && (!staticOnly || Modifier.isStatic(it.modifiers)) }
            .mapNotNull { it.isAccessible = true; it.get(null) as String? }
    }
}
