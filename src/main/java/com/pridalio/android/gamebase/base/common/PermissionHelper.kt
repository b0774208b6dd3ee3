/*
 * Checks runtime permissions for an activity and asks the system for those not yet granted,
 * reporting through a callback with two outcomes.
 */
package com.pridalio.android.gamebase.base.common

import android.app.Activity
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

object PermissionHelper {
    interface PermissionResultCallback {
        fun onGranted()
        fun onDenied(permissionException: GamebaseException?)
    }

    /**
     * Granted permissions answer at once. Otherwise the system asks the user; the answer reaches
     * the activity, not this call, so the callback hears that they are not granted yet.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: List<String>, callback: PermissionResultCallback) {
        // Keeps the list order. For [CAMERA, RECORD_AUDIO] with CAMERA granted, only RECORD_AUDIO
        // is requested, and onDenied gets "Not granted: [android.permission.RECORD_AUDIO]". An
        // empty list calls onGranted.
        val missing = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            callback.onGranted()
            return
        }
        activity.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        callback.onDenied(GamebaseError.newErrorWithAppendMessage(DOMAIN, 5, "Not granted: $missing"))
    }

    /**
     * The activity's onRequestPermissionsResult receives this code.
     */
    private const val REQUEST_CODE = 4610
    private const val DOMAIN = "com.pridalio.android.gamebase.base.common.PermissionHelper"
}
