/*
 * Looks up app resource ids by name at runtime instead of through R.
 */
package com.pridalio.android.gamebase.base.common

import android.content.Context

object ResourceUtils {
    /**
     * The id of the app's resource named name of type defType ("drawable", "layout"...), or 0
     * when there is none.
     */
    @JvmStatic
    fun getResourceId(context: Context, name: String?, defType: String): Int {
        if (name.isNullOrEmpty()) {
            return 0
        }
        // Looks in the app's own package; for ("icon", "drawable") that is the app's drawable
        // named icon.
        return context.resources.getIdentifier(name, defType, context.packageName)
    }
}
