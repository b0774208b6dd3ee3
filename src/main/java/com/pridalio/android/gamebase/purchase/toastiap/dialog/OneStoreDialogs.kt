/*
 * Shows the store's login-required message as a dialog built on the UI thread, so callers can be
 * on any thread. Its only button calls the given handler, such as LoginRequiredHandler or
 * LoginRequiredRetryHandler.
 */
package com.pridalio.android.gamebase.purchase.toastiap.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object OneStoreDialogs {
    /**
     * Tells the user to log in to the ONE store; the handler gets the button press.
     */
    fun showLoginRequiredDialog(activity: Activity, handler: DialogInterface.OnClickListener) {
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage("Please log in to ONE store and try again.")
                .setPositiveButton(android.R.string.ok, handler)
                .show()
        }
    }
}
